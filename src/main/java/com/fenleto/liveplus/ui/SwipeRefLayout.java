/*
 * Keeps SwipeRefreshLayout behaviour but lets callers switch off its touch interception through
 * the public paused flag.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// SwipeRefreshLayout whose touch interception can be paused
public class SwipeRefLayout extends SwipeRefreshLayout {
    public SwipeRefLayout(Context context) {
            super(context);
        }

        public boolean paused;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While paused, the layout never claims the gesture here, so touches go on to the
            // child views.
            if (paused) return false;
            return super.onInterceptTouchEvent(ev);
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public SwipeRefLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
