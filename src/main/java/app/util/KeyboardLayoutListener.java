/*
 * Detects the soft keyboard appearing or disappearing by comparing the root view height with the
 * window's visible frame on each global layout pass. It reads and updates the shared state in its
 * KeyboardWatcher and fires the watcher's callback once for each change.
 */
package app.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public class KeyboardLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final KeyboardWatcher watcher;

    public KeyboardLayoutListener(KeyboardWatcher watcher)
    {
        this.watcher = watcher;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        //r will be populated with the coordinates of the window area that is still visible.
        watcher.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        final int rootHeight = watcher.contentView.getRootView().getHeight();
        // The gap is the root height minus the visible frame height. For example, a 2000px root
        // with a visible frame from top 0 to bottom 1100 gives 900.
        final int heightDiff = rootHeight - (r.bottom - r.top);
        if (heightDiff > AppUtils.dpToPx(150) && !watcher.keyboardVisible) { // a large enough gap means the keyboard is showing
            // The keyboard bounds run from the bottom of the visible frame down to the root
            // height, across the frame's full width.
            Rect keyboard = new Rect(r.left, r.bottom, r.right, rootHeight);
            watcher.callback.onKeyboardShown(keyboard, r);
            // The keyboardVisible flag makes each callback fire only on a transition, not on every
            // layout pass while the state holds.
            watcher.keyboardVisible = true;
        } else if (heightDiff <= AppUtils.dpToPx(150) && watcher.keyboardVisible) {
            final Rect outRect = new Rect();
            watcher.contentView.getGlobalVisibleRect(outRect);
            watcher.callback.onKeyboardHidden(outRect);
            watcher.keyboardVisible = false;
        }
    }
}
