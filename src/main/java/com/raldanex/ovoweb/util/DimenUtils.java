/*
 * Returns spacing sizes in whole pixels, all derived from dp values through DensityUtils.
 */
package com.raldanex.ovoweb.util;

import android.content.Context;

import com.raldanex.ovoweb.settings.AppSettings;

public class DimenUtils {

    public static int getSmallSpacing(Context context) {
        // The cast truncates, e.g. 5 dp at 420 dpi is 13.125 px and becomes 13.
        return (int) DensityUtils.dpToPx(5, context);
    }

    public static int getScaledSpacing(Context context, float scale) {
        // Two dp per unit of scale, so scale 3 asks for 6 dp.
        return (int) DensityUtils.dpToPx(2 * scale, context);
    }

    public static int getLargeSpacing(Context context) {
        // 50 dp when AppSettings reports bottom space for this context, otherwise 0 px.
        return (int) DensityUtils.dpToPx(AppSettings.hasBottomSpace(context) ? 50 : 0, context);
    }

    public static int getDefaultSpacing(Context context) {
        return getSmallSpacing(context);
    }
}
