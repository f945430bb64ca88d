/*
 * Lazily created singleton that loads typefaces from bundled font assets. It keeps the context
 * from the first getInstance call and ignores contexts passed later.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static FontManager instance = null;
    public static Context context;

    public static synchronized FontManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new FontManager();
            context = ctx;
        }
        return instance;
    }

    /**
     * Each call builds a new Typeface from the asset file; no result is cached.
     */
    public Typeface getMediumFont() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Poppins-Medium.ttf");
    }

    public Typeface getRegularFont() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Poppins-Regular.ttf");
    }

    public Typeface getIconFont() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
    }
}
