/*
 * Integer ARGB color arithmetic: scaling a color's alpha, and blending two colors channel by
 * channel with linear interpolation.
 */
package com.raldanex.ovoweb.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Returns the given color with its alpha value multiplied by the given factor.
     */
    public static int withAlpha(int baseColor, float alphaFactor) {
        // The RGB bits are kept and the scaled alpha is rounded and shifted back into the top
        // byte, e.g. 0x80FF0000 with factor 0.5 gives alpha round(128 * 0.5) = 64, so 0x40FF0000.
        return (baseColor & 0xFFFFFF) | (Math.round(Color.alpha(baseColor) * alphaFactor) << 24);
    }

    public static int blend(int color1, int color2, float ratio) {
        // Shortcuts return an input unchanged when the colors match or the ratio is exactly 0 or
        // 1, skipping any rounding.
        if (color1 == color2) {
            return color2;
        } else if (ratio == 0f) {
            return color1;
        } else if (ratio == 1f) {
            return color2;
        }

        return Color.argb(
                lerpChannel(Color.alpha(color1), Color.alpha(color2), ratio),
                lerpChannel(Color.red(color1), Color.red(color2), ratio),
                lerpChannel(Color.green(color1), Color.green(color2), ratio),
                lerpChannel(Color.blue(color1), Color.blue(color2), ratio)
        );
    }

    private static int lerpChannel(int start, int end, float ratio) {
        // Rounds the interpolated value, e.g. start 0, end 200, ratio 0.25 gives round(0 + 0.25 *
        // 200) = 50.
        return Math.round(start + ratio * (end - start));
    }
}
