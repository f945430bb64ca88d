/*
 * Holds the activity, content view, callback and visibility flag that KeyboardLayoutListener reads
 * and updates. create stores only the activity, and watch must follow to attach the layout
 * listener.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardWatcher {

    public interface KeyboardCallback {
        void onKeyboardShown(Rect keyboardBounds, Rect windowBounds);
        void onKeyboardHidden(Rect windowBounds);
    }

    public Activity activity;
    public View contentView;
    public KeyboardCallback callback = null;
    public boolean keyboardVisible = false;

    public static KeyboardWatcher create(Activity activity) {
        final KeyboardWatcher watcher = new KeyboardWatcher();
        watcher.activity = activity;
        return watcher;
    }

    public void watch(View contentView, KeyboardCallback callback) {
        this.contentView = contentView;
        this.callback = callback;

        // The fields are assigned before this check, so a null argument still overwrites them, but
        // then no listener is registered. Each successful call adds another listener that shares
        // this watcher's state.
        if(this.activity == null || this.contentView == null || this.callback == null) {
            return;
        }

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }
}
