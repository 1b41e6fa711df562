/*
 * Converts density-independent pixels to screen pixels for a context's display.
 */
package com.raldanex.ovoweb.util;

import android.content.Context;

/**
 * Utilities for logical density independent pixel values.
 */
public final class DensityUtils {
    /**
     * Prevent instantiation.
     */
    private DensityUtils() {}

    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi relative to the 160 dpi baseline without rounding, e.g. 10 dp at
        // 480 dpi gives 30.0 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
