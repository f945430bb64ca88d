/*
 * HeartLayout that floats gift images: each addGiftAnimation call loads one image URL into a new
 * square ImageView and hands it to the inherited animator. Every constructor calls initItemSize,
 * which fixes the image size before any call.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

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
        // Width and height of each gift image, 50 converted by AppUtils.dpToPx.
        itemSize = AppUtils.dpToPx(50 );
    }

    /**
     *
     * @param urlImage    gift url
     */
    public void addGiftAnimation(String urlImage){
        // Null or empty URLs add nothing.
        if ( null == urlImage || urlImage.isEmpty() ) {
            return;
        }

        final ImageView avatarView = new ImageView(getContext());

        avatarView.setLayoutParams(new RelativeLayout.LayoutParams( itemSize, itemSize ));
        final RequestCreator request = App.getImageLoader().load(urlImage);
        request.placeholder(R.drawable.ic_avatar);
        request.error(R.drawable.ic_avatar);
        request.resize(itemSize, itemSize);
        request.centerCrop();
        // The animator starts in both callbacks, so a failed load still animates, showing the
        // ic_avatar error drawable. This method does not add the view itself; it passes the view
        // to the animator together with this layout.
        request.into(avatarView, new Callback() {
            @Override
            public void onSuccess() {
                getAnimator().start(avatarView, GiftAnimLayout.this);
            }

            @Override
            public void onError(Exception e) {
                getAnimator().start(avatarView, GiftAnimLayout.this);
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
