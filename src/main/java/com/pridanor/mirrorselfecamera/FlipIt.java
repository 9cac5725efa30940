/*
 * Mirrors a bitmap by drawing it into a new one through a matrix that scales one axis by -1. Any
 * type other than FLIP_HORIZONTAL, including an unknown value, flips top to bottom.
 */
package com.pridanor.mirrorselfecamera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Mirrors a bitmap: FLIP_HORIZONTAL swaps left and right, FLIP_VERTICAL top and bottom.
 */
public class FlipIt {
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

    public static Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == FLIP_HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }
        // The matrix is not the identity, so the result is a new bitmap of the same size, and src
        // keeps its pixels.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
