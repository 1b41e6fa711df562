/*
 * Resolves theme-dependent values for views: dp-to-pixel conversion, color attributes with
 * fallbacks, attribute types across platform levels, and a background chosen from AppSettings. The
 * three control-color getters pick the platform attribute on Lollipop and later and the app's own
 * attribute before it. They then all go through resolveColorAttr, which reuses one static
 * TypedValue across calls.
 */
package com.raldanex.ovoweb.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.settings.AppSettings;

public class ThemeUtils {

    public static int dpToPxInt(Context context, int value) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 2.625 gives
        // 7.875 + 0.5 = 8.375, so 8.
        return (int) (0.5f + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm));
    }

    /**
     * Created on first use and overwritten by every resolveColorAttr call, so its contents are
     * only meaningful during one call.
     */
    private static TypedValue typedValue;
    private static int resolveColorAttr(Context context, int resAttr, int fallbackColor) {
        if(typedValue == null)
            typedValue = new TypedValue();
        try {
            Resources.Theme theme = context.getTheme();
            if(theme != null && theme.resolveAttribute(resAttr, typedValue, true)) {
                // Integer-typed values, such as literal colors in the theme, are returned as the
                // raw color data.
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT)
                    return typedValue.data;
                // A string-typed value is treated as a reference to a color resource and looked up
                // by its resource id.
                if (typedValue.type == TypedValue.TYPE_STRING)
                    return context.getResources().getColor(typedValue.resourceId);
            }
        } catch (Exception e) {}
        // Reached when there is no theme, the attribute does not resolve, its type is neither case
        // above, or the lookup threw.
        return fallbackColor;

    }

    public static int getAttrType(TypedArray typedArray, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return typedArray.getType(index);
        } else {
            // Before Lollipop the type comes from peekValue, and an absent value maps to
            // TYPE_NULL.
            @SuppressWarnings("all")
            TypedValue tv = typedArray.peekValue(index);
            return tv == null ? TypedValue.TYPE_NULL : tv.type;
        }
    }

    public static void applyBackground(View target) {
        Context context = target.getContext();
        int bgResId;
        // Light theme takes the light background; otherwise dark theme takes the regular
        // background, and neither gives plain black.
        if (!AppSettings.isLightTheme(context)) {
            boolean isDark = AppSettings.isDarkTheme(context);
            if (isDark) {
                bgResId = R.color.fragment_background;
            } else {
                bgResId = android.R.color.black;
            }
        } else {
            bgResId = R.color.fragment_background_light;
        }
        target.setBackgroundResource(bgResId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlNormalColor(Context context, int fallbackColor) {
        return resolveColorAttr(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? android.R.attr.colorControlNormal
                        : R.attr.colorControlNormal,
                fallbackColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlActivatedColor(Context context, int fallbackColor) {
        return resolveColorAttr(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? android.R.attr.colorControlActivated
                        : R.attr.colorControlActivated,
                fallbackColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlHighlightColor(Context context, int fallbackColor) {
        return resolveColorAttr(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? android.R.attr.colorControlHighlight
                        : R.attr.colorControlHighlight,
                fallbackColor);
    }
}
