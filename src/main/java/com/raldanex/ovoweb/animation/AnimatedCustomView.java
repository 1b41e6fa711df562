/*
 * Base view that drives a subclass's drawing from one linear float animator running from 0 to 1
 * over 500 ms. Subclasses supply the setup in init, which the constructor chain calls. They also
 * supply the repeat count and mode, per-frame and per-repeat hooks, a prepare step run just before
 * the animator starts, and a reset step run on stop. start first calls stop and then builds a
 * fresh animator, so the public field holds only the newest one.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public abstract class AnimatedCustomView extends View {

    public AnimatedCustomView(Context context) {
        this(context, null);
    }

    public AnimatedCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * start animation interface
     */
    public void start() {
        // Ends the previous animator before the field is replaced; otherwise an infinite animator
        // would keep calling this view's update hook after a restart.
        stop();
        startAnimator(0f, 1f, 500);
    }

    /**
     * dp -> px
     *
     * @param dp dp size
     * @return px size
     */
    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 5 dp gives 13.75 + 0.5 = 14.25, which is
        // cast to 14.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    protected abstract void init();

    /**
     * Resets the animation state.
     *
     * @return 0 to stop the animator once more after the reset
     */
    protected abstract int reset();

    protected abstract void onAnimatorUpdate(ValueAnimator animation);

    protected abstract int getRepeatMode();

    protected abstract int getRepeatCount();

    protected abstract void onAnimatorRepeat(Animator animation);

    /**
     * Prepares state before the animation starts.
     */
    protected abstract void prepare();

    /**
     * stop animation interface
     */
    public void stop() {
        if (animator != null) {
            clearAnimation();
            // Zeroing the repeat count first keeps a repeating animator from scheduling another
            // cycle while it is being stopped.
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
            // reset clears the subclass state; a result of 0 runs the same stop sequence a second
            // time, and any other value skips it.
            if (reset() == 0) {
                animator.setRepeatCount(0);
                animator.cancel();
                animator.end();
            }
        }
    }

    /**
     * Null until the first start, so stop does nothing before then; afterwards it holds the
     * animator built by the latest start.
     */
    public ValueAnimator animator;

    /**
     * start animator
     *
     * @param min      start value
     * @param max      end value
     * @param duration duration in milliseconds
     * @return the started animator
     */
    private ValueAnimator startAnimator(float min, float max, long duration) {
        animator = ValueAnimator.ofFloat(min, max);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(getRepeatCount());
        // Only RESTART and REVERSE are applied; any other value leaves the animator's default
        // repeat mode.
        if (ValueAnimator.RESTART == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.RESTART);
        } else if (ValueAnimator.REVERSE == getRepeatMode()) {
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onAnimatorUpdate(animation);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                onAnimatorRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // A freshly built animator is not running yet, so prepare runs right before each start.
        if (!animator.isRunning()) {
            prepare();
            animator.start();
        }
        return animator;
    }
}
