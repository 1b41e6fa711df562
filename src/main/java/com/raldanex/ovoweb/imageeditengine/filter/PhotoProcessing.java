/*
 * Holds the filter names and their colour matrices, applies a matrix to a bitmap's pixels, rotates
 * bitmaps and makes immutable bitmaps mutable. applyFilter and rotate both go through makeMutable.
 * A caller passing an immutable bitmap therefore gets back a different one and must stop using its
 * own, which is recycled.
 */
package com.raldanex.ovoweb.imageeditengine.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;

/**
 * The image operations of the editor, in Java: colour filters, rotation and mutable copies.
 */
public class PhotoProcessing {

    /**
     * The filter names; a filter's type is its index.
     */
    public static final String[] FILTERS = {"Original", "Black & White", "Sepia", "Cyano", "Warm",
            "Invert"};

    /**
     * A 4x5 colour matrix per filter (rows for red, green, blue and alpha; columns for red, green,
     * blue, alpha and an offset), null for the original.
     */
    private static final float[][] MATRICES = {
            null,
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {0.3f, 0.3f, 0.3f, 0, 0, 0.5f, 0.5f, 0.5f, 0, 20, 0.6f, 0.6f, 0.6f, 0, 40, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 20, 0, 1f, 0, 0, 10, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
    };

    private PhotoProcessing() {}

    /**
     * Filters the bitmap in place, one row at a time, and returns it. An immutable bitmap is
     * copied first.
     */
    public static Bitmap applyFilter(Bitmap bitmap, ImageFilter filter) {
        // filterType indexes MATRICES directly; a type outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        float[] m = MATRICES[filter.filterType];
        // The original filter returns the input untouched, even when it is immutable.
        if (m == null) return bitmap;
        bitmap = makeMutable(bitmap);
        int width = bitmap.getWidth();
        // One row buffer is reused, so the extra memory is a single row of ints.
        int[] row = new int[width];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                // The unsigned shift keeps alpha in 0 to 255 despite the sign bit.
                int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // Each channel is its matrix row applied to r, g, b and a, plus the offset, then
                // clamped. For Invert, red 200 gives -1 × 200 + 255 = 55; for Warm, red 240 gives
                // 1.1 × 240 + 20 = 284, clamped to 255. Every alpha row here is 0, 0, 0, 1, 0, so
                // alpha passes through.
                row[x] = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]) << 24
                        | clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]) << 16
                        | clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]) << 8
                        | clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        return bitmap;
    }

    private static int clamp(float value) {
        // Out-of-range values are pinned to 0 or 255; in range, the cast truncates, so 54.9
        // becomes 54.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /**
     * Returns the bitmap itself when it is mutable, else a mutable copy (the original is
     * recycled).
     */
    public static Bitmap makeMutable(Bitmap bitmap) {
        if (bitmap.isMutable()) return bitmap;
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The caller's bitmap is recycled, so only the returned copy may be used afterwards.
        bitmap.recycle();
        return copy;
    }

    /**
     * Rotates by the given degrees; 0 returns the bitmap itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, negative ones included, return the input unchanged.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = makeMutable(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true));
        // The source is recycled only when a different bitmap came back, so the returned one is
        // never recycled.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }
}
