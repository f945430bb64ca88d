/*
 * Thin AppCompatTextView subclass that only forwards the three standard view constructors to its
 * parent, so it can be inflated from XML (context and attrs) or built in code.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's TextView, usable in layouts and code alike. */
public class CompatTextView extends AppCompatTextView {

    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
