/*
 * Scales to exactly the given width and height with filtering, so the aspect ratio is not kept.
 */
package com.pridanor.mirrorselfecamera;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a fixed size, such as the 45x45 options icon.
 */
public class ResizeImage {

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }
}
