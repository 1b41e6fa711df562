/*
 * Loads an animation resource, starts it on the view, and sets the target visibility, all in one
 * call.
 */
package com.raldanex.ovoweb.imageeditengine;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

/**
 * Shows or hides a view with an animation.
 */
public class EditorAnimUtils {

    private EditorAnimUtils() {}

    /**
     * Runs the animation and sets the visibility, but only when the visibility changes.
     */
    public static void animate(Context context, View view, @AnimRes int animation, int visibility,
                               Animation.AnimationListener listener) {
        // With no change in visibility nothing plays and the listener is never called.
        if (view.getVisibility() == visibility) return;
        Animation anim = AnimationUtils.loadAnimation(context, animation);
        if (listener != null) anim.setAnimationListener(listener);
        view.startAnimation(anim);
        // The visibility is set at once; the animation plays over the new state.
        view.setVisibility(visibility);
    }
}
