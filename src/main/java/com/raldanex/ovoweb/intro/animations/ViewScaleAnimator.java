/*
 * Drives two animations on one view at once, sharing the same duration and interpolator. One is a
 * reveal animation built by RevealAnimator from a target point, a start radius and an
 * AnimationConfig. The other scales the view up or down. Only the reveal reports its start and end
 * to the optional IntroStepCallbacks. animateVisible makes the view visible before running both
 * animations.
 */
package com.raldanex.ovoweb.intro.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.raldanex.ovoweb.intro.listeners.IntroStepCallbacks;
import com.raldanex.ovoweb.intro.config.AnimationConfig;

public class ViewScaleAnimator {

    protected View view;
    protected Interpolator interpolator;

    public ViewScaleAnimator(View view, Interpolator interpolator) {
        super();
        this.view = view;
        this.interpolator = interpolator;
    }

    protected void animateScaled(float targetX, float targetY, AnimationConfig animationConfig,
                                 float radius, float toScale, long duration, final IntroStepCallbacks callbacks) {

        // The reveal starts first, but both animations run at the same time and only the reveal
        // notifies callbacks.
        animateView(view, targetX, targetY, radius, animationConfig, duration, interpolator, callbacks);

        AnimatorSet set = new AnimatorSet();
        // toScale is added to the current scale, not used as a target: at scale 1 with toScale 0.5
        // the view ends at 1.5, and 0 leaves the scale unchanged.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX() + toScale), ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY() + toScale));
        set.setDuration(duration);
        set.setInterpolator(interpolator);
        set.start();
    }

    public void animate(int centerX, int centerY, AnimationConfig animationConfig, int startRadius,
                        float toScale, long duration, final IntroStepCallbacks callbacks) {

        animateScaled(centerX, centerY, animationConfig, startRadius, toScale, duration, callbacks);
    }

    protected void animateView(View view, float targetX, float targetY, float startRadius,
                               AnimationConfig animationConfig, long duration, Interpolator interpolator, final IntroStepCallbacks callbacks) {

        // The float target is cast to int, which truncates it, so 10.7 becomes 10.
        RevealAnimator animator = RevealAnimator.create(view, (int) targetX, (int) targetY, startRadius, animationConfig);
        animator.setAnimationDuration(duration);
        animator.setAnimationInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Callbacks are optional, and a null value skips notification.
                if (callbacks != null) {
                    callbacks.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callbacks != null) {
                    callbacks.onEnd();
                }
            }
        });
        animator.start();
    }

    public void animateVisible(int centerX, int centerY, AnimationConfig animationConfig, int startRadius,
                               float toScale, long duration, final IntroStepCallbacks callbacks) {

        // The view is made visible before the reveal starts, so the animation can be seen from its
        // first frame.
        view.setVisibility(View.VISIBLE);
        animateScaled(centerX, centerY, animationConfig, startRadius, toScale, duration, callbacks);
    }
}
