/*
 * Toggle button that loads a typeface from the app assets by the name in its fontName attribute
 * and applies it. Loaded typefaces sit in a static map shared by every instance, so each
 * successfully loaded font is read from assets once.
 */
package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.fenleto.liveplus.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that supports custom font to be assigned using custom attributes.
 */
public class CompatToggleButton extends AppCompatToggleButton {

    public static final String TAG = CompatToggleButton.class.getSimpleName();

    /**
     * Created lazily by the first applyCustomFont call, and keyed by the attribute value as
     * written, before any extension is added.
     */
    public static Map<String, Typeface> typefaceCache;

    public Typeface typeface = null;

    public CompatToggleButton(final Context context) {
        super(context);
        applyCustomFont(null);
    }

    public CompatToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public CompatToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    public final void applyCustomFont(AttributeSet attrs) {

        if (null == typefaceCache) {
            typefaceCache = new HashMap<>();
        }

        if (null != attrs) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CompatToggleButton);
            if (null != arr) {
                String fontName = arr.getString(R.styleable.CompatToggleButton_fontName);
                if (null !=  fontName ) {
                    if (typefaceCache.containsKey(fontName)) {
                        typeface = typefaceCache.get(fontName);
                    } else {
                        try {
                            // ".ttf" is appended only when the name has no dot past its first
                            // character: "roboto" loads "roboto.ttf", while "roboto.otf" stays as
                            // is. A failed load is swallowed and not cached, so the next button
                            // retries, and this one keeps its default typeface.
                            typeface = Typeface.createFromAsset(getContext().getAssets(), fontName + ( fontName.lastIndexOf(".") > 0 ? "" : ".ttf"));
                            typefaceCache.put(fontName, typeface);
                        } catch (Exception e) {
                        }
                    }
                }
                arr.recycle();
            }
        }
        if (null != typeface) {
            setTypeface(typeface);
        }
    }
}
