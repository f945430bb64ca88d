package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import c.l.a.e_2;
import c.l.a.y;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import m.a.b_2;

import tyrantgit.widget.HeartLayout;

/**
 * create anim image drawing for emulate  animate from bottom to top
 */
public class GiftAnimLayout extends HeartLayout {
    public GiftAnimLayout(Context context) {
        super(context);
        initItemSize();
    }

    public int itemSize;

    public final void initItemSize() {
        // Width and height of each gift image, 50 converted by AppUtils.toPixels.
        itemSize = AppUtils.toPixels(50 );
    }

    /**
     *
     * @param urlImage    gift url
     */
    public void addGiftAnimation(String urlImage){
        // A null or empty url adds nothing.
        if ( null == urlImage || urlImage.isEmpty() ) {
            String log = "cannot add to animation;  url: " + urlImage;
            return;
        }

        final b_2 avatarView = new b_2(getContext());

        avatarView.setLayoutParams(new RelativeLayout.LayoutParams( itemSize, itemSize ));
        final y request = App.getImageLoader().b(urlImage);
        request.b(R.drawable.ic_avatar);
        request.a(R.drawable.ic_avatar);
        // Loads at itemSize on both sides to match the view's layout params.
        request.b.a(itemSize, itemSize);
        request.a();
        // Both callbacks start the animation, including the one given an Exception, so a gift
        // still rises when its image fails to load.
        request.a(avatarView, new e_2() {
            @Override
            public void a() {
                getAnimator().a(avatarView, GiftAnimLayout.this);
            }

            @Override
            public void a(Exception e) {
                getAnimator().a(avatarView, GiftAnimLayout.this);
            }
        });
    }

    public GiftAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemSize();
    }

    public GiftAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItemSize();
    }
}
