package com.fenchtose.nocropper;

import android.graphics.Bitmap;

/**
 * Replacement of nocropper's BitmapResult (the library is not served here): the bitmap a crop produced.
 */
public class BitmapResult {
    private final Bitmap bitmap;

    public BitmapResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
