/*
 * Thin AppCompatEditText subclass that only forwards the three standard view constructors to its
 * parent, so it can be inflated from XML (context and attrs) or built in code.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's EditText, usable in layouts and code alike. */
public class CompatEditText extends AppCompatEditText {

    public CompatEditText(Context context) {
        super(context);
    }

    public CompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
