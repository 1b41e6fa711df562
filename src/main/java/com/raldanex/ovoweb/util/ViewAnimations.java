/*
 * Runs short view animations. expand and collapse animate a view's layout height between zero and
 * its natural size. The pulse methods shrink and regrow a view, and two of them swap its content
 * partway through. Height animations set layout params on every frame and last about as many
 * milliseconds as the height in dp. Pulses use a fixed 400 ms AnimatorSet with an overshoot
 * interpolator.
 */
package com.raldanex.ovoweb.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class ViewAnimations {

    public static void expand(final View target) {
        // Measures at the parent's exact width with unbounded height, so the natural height
        // reflects text wrapping at that width; the view must already have a parent.
        target.measure(View.MeasureSpec.makeMeasureSpec(((View) target.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = target.getMeasuredHeight();

        // Starting from height 0 lets the view grow from nothing, and resets any height a previous
        // collapse left behind.
        target.getLayoutParams().height = 0;
        target.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so later content changes resize the view
                // instead of keeping the measured pixel height.
                target.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                target.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (targetHeight / target.getContext().getResources().getDisplayMetrics().density));
        target.startAnimation(animation);
    }

    public static void collapse(final View target) {
        // Uses the last measured height, so the view should already have been laid out; an
        // unmeasured view gives 0 and a zero-length animation.
        final int initialHeight = target.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden rather than given height 0; its layout params keep
                // the last height set by an earlier frame.
                if(interpolatedTime == 1){
                    target.setVisibility(View.GONE);
                }else{
                    target.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    target.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int)(initialHeight / target.getContext().getResources().getDisplayMetrics().density));
        target.startAnimation(animation);
    }

    public static void pulse(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes scale 1 to 0.4 and back together, and the overshoot lets the regrowth pass
        // full size briefly.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.4f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.4f, 1.0f)

        );
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }

    public static void pulseImage(final AppCompatImageView view, final int resId, final int tint) {
        // The Handler is bound to the calling thread's looper, so this must run on a thread with
        // one, normally the UI thread.
        final Handler handler = new Handler();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.4f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.4f, 1.0f)

        );
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
        // The image and tint change 100 ms into the 400 ms pulse, while the view is shrunk, so the
        // swap is hidden inside the motion.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setImageResource(resId);
                view.setColorFilter(tint);
            }
        }, 100);
    }

    public static void pulseText(final TextView view, final Drawable icon, final String text) {
        final Handler handler = new Handler();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.4f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.4f, 1.0f)

        );
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
        // After 100 ms the drawable is set at the end (right) position, replacing any other
        // compound drawables, and the text is replaced.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                view.setText(text);
            }
        }, 100);
    }
}
