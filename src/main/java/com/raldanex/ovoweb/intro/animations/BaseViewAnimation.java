/*
 * Subclasses add animators to one shared AnimatorSet in setupAnimators. animate first resets the
 * view's transform so the animators start from a known state. play then applies the repeat
 * settings and duration and starts the set.
 */
package com.raldanex.ovoweb.intro.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;


import java.util.List;

public abstract class BaseViewAnimation {

    /**
     * Set on the whole AnimatorSet, this duration overrides every child animator's own duration.
     */
    private long duration = 1000;
    private AnimatorSet animatorSet;
    private int repeatCount = 0;
    private int repeatMode = ValueAnimator.RESTART;

    public BaseViewAnimation() {
        animatorSet = new AnimatorSet();
    }

    public void start() {
        play();
    }

    protected abstract void setupAnimators(View view);

    public BaseViewAnimation animate(View view) {
        resetView(view);
        setupAnimators(view);
        return this;
    }

    public void play() {

        List<Animator> list = animatorSet.getChildAnimations();
        // Repeat settings go on each ValueAnimator child, ObjectAnimator included, because the set
        // itself cannot repeat.
        for (Animator a : list) {
            if (a instanceof ValueAnimator) {
                ((ValueAnimator) a).setRepeatCount(repeatCount);
                ((ValueAnimator) a).setRepeatMode(repeatMode);
            }
        }

        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
    }
}
