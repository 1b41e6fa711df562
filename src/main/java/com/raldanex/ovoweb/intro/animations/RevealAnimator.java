/*
 * Builds one framework circular-reveal animator at creation and forwards duration, interpolator,
 * listeners and start to it, so settings must be applied before start.
 */
package com.raldanex.ovoweb.intro.animations;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Interpolator;

import com.raldanex.ovoweb.intro.config.AnimationConfig;

/**
 * A circular reveal of a view around a centre point, between a start radius and the radius that
 * reaches the view's farthest corner.
 */
public class RevealAnimator {

    private final Animator animator;

    private RevealAnimator(Animator animator) {
        this.animator = animator;
    }

    public static RevealAnimator create(View view, int centerX, int centerY, float startRadius, AnimationConfig config) {
        // Distance to the farthest corner: a 100 × 200 view centred at (30, 50) gets hypot(70,
        // 150), about 165.5, so the finished circle covers every pixel.
        float endRadius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX),
                Math.max(centerY, view.getHeight() - centerY));
        // CONCEAL only swaps the two radii, shrinking from the covering circle back to
        // startRadius.
        return new RevealAnimator(config == AnimationConfig.CONCEAL
                ? ViewAnimationUtils.createCircularReveal(view, centerX, centerY, endRadius, startRadius)
                : ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }

    public void setAnimationDuration(long duration) {
        animator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        animator.start();
    }
}
