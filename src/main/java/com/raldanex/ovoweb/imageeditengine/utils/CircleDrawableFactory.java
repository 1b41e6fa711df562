/*
 * Loads a drawable resource and returns a tinted version of it.
 */
package com.raldanex.ovoweb.imageeditengine.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Makes the tinted background that marks the active tool.
 */
public class CircleDrawableFactory {

    private CircleDrawableFactory() {}

    public static Drawable create(Context context, @DrawableRes int drawable, int color) {
        // mutate gives this instance its own state, so the tint does not change other drawables
        // loaded from the same resource.
        Drawable circle = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable).mutate());
        DrawableCompat.setTint(circle, color);
        return circle;
    }
}
