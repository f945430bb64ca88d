package tyrantgit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Replacement of tyrantgit's HeartLayout (not served here): a layout from whose bottom small hearts float
 * up and fade out.
 */
public class HeartLayout extends RelativeLayout {
    private final AbstractPathAnimator animator = new AbstractPathAnimator();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractPathAnimator getAnimator() {
        return animator;
    }

    /** Adds a heart of this colour at the bottom and lets it float up. */
    public void addHeart(int color) {
        HeartView heart = new HeartView(getContext(), color);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        heart.setLayoutParams(new LayoutParams(size, size));
        animator.start(heart, this);
    }

    /** A heart shape filled with one colour. */
    static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            path.moveTo(w / 2, h * 0.9f);
            path.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2, h * 0.25f);
            path.cubicTo(w * 0.8f, -h * 0.1f, w * 1.2f, h * 0.45f, w / 2, h * 0.9f);
            canvas.drawPath(path, paint);
        }
    }
}
