package com.hisham.jazzyviewpagerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Replacement of JazzyViewPager (not served here): a ViewPager with the one transition the app
 * picks, ZoomIn, done with a page transformer.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect { Standard, ZoomIn }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.ZoomIn ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = 1f - Math.min(1f, Math.abs(position)) * 0.25f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        } : null);
    }
}
