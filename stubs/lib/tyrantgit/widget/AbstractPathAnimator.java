package tyrantgit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Replacement of tyrantgit's path animator (not served here): floats a child up from the bottom centre of its
 * parent along a slight sideways drift, fading it out, then removes it.
 */
public class AbstractPathAnimator {
    private static final long DURATION = 3000;
    private final Random random = new Random();

    public void start(final View child, final ViewGroup parent) {
        if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        parent.addView(child);
        float rise = parent.getHeight() > 0 ? parent.getHeight() : 600;
        float drift = (random.nextFloat() - 0.5f) * (parent.getWidth() > 0 ? parent.getWidth() / 2f : 200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, 0, -rise),
                ObjectAnimator.ofFloat(child, View.TRANSLATION_X, 0, drift),
                ObjectAnimator.ofFloat(child, View.ALPHA, 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(child);
            }
        });
        set.start();
    }
}
