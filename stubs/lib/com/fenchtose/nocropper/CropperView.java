package com.fenchtose.nocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Replacement of nocropper's CropperView (the library is not served here), with only the members the app
 * calls. A square frame shows the image either filling the frame (cropToCenter, the start state) or whole
 * inside it (fitToCenter); getCroppedBitmap cuts the same square out of the bitmap: the centred square of
 * the image, or the whole image centred on a white square. No pinch zoom: maxZoom is only kept.
 */
public class CropperView extends FrameLayout {
    private final ImageView imageView;
    private Bitmap bitmap;
    private boolean fit = false;
    private float maxZoom = 1.0F;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square, as wide as the smaller side offered
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (side == 0) side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    public void cropToCenter() {
        fit = false;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void fitToCenter() {
        fit = true;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public BitmapResult getCroppedBitmap() {
        if (bitmap == null) {
            return new BitmapResult(null);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!fit) {
            int side = Math.min(w, h);
            return new BitmapResult(Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side));
        }
        int side = Math.max(w, h);
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, (side - w) / 2f, (side - h) / 2f, null);
        return new BitmapResult(square);
    }
}
