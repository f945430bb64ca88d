/*
 * Thin AppCompatImageView subclass that only forwards the three standard view constructors to its
 * parent, so it can be inflated from XML (context and attrs) or built in code.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The app's ImageView, usable in layouts and code alike. */
public class CompatImageView extends AppCompatImageView {

    public CompatImageView(Context context) {
        super(context);
    }

    public CompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
