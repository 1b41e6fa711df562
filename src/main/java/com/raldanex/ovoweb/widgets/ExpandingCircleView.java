/*
 * Draws a circle whose radius is a fraction of half the view's diagonal. The two create methods
 * return 500 ms animators that move that fraction from 0 to 1 or from 1 to 0 and redraw on every
 * frame. Nothing here starts them, so the caller starts each animator and adds any listeners.
 */
package com.raldanex.ovoweb.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle that grows from the view's centre until it covers the view (reveal) or shrinks back
 * to nothing (hide).
 */
public class ExpandingCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0, so a new view draws a zero-radius circle until a reveal runs.
     */
    private float fraction;

    public ExpandingCircleView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public Animator createRevealAnimator() {
        return createAnimator(0f, 1f);
    }

    public Animator createHideAnimator() {
        return createAnimator(1f, 0f);
    }

    private Animator createAnimator(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the diagonal reaches every corner from the centre. For a 300×400 view, hypot is
        // 500, so the radius is 250 at fraction 1 and 125 at fraction 0.5.
        float radius = (float) Math.hypot(getWidth(), getHeight()) / 2f * fraction;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
