/*
 * Measures both axes to one exact size taken from a single axis, so the layout and its children
 * always get a square.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that is always square: in portrait its side is the given width, in landscape the
 * given height. Holds the seat grid of the multi-seat screens.
 */
public class SquareLinearLayout extends LinearLayout {
    public boolean portrait;

    public SquareLinearLayout(Context context) {
        this(context, null);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Anything but landscape, including an undefined orientation, counts as portrait.
        portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        // Without requestLayout the new axis would only apply at the next layout pass that happens
        // anyway.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: in portrait, with a width spec of 1080 and a height of 1920, both specs become
        // EXACTLY 1080 and the height spec is ignored.
        int side = MeasureSpec.getSize(portrait ? widthMeasureSpec : heightMeasureSpec);
        int squareSpec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
