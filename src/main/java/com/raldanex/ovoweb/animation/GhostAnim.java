/*
 * Draws each frame from the single value progress, which the base class's animator feeds in
 * through onAnimatorUpdate. onDraw rebuilds every shape from scratch on each call. The repeat
 * settings run the value up and back down without end, so the ghost bobs in a loop, and reset puts
 * it on its lowest frame.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A ghost with a wavy hem that floats up and down over its shadow, which shrinks as it rises.
 */
public class GhostAnim extends AnimatedCustomView {

    private Paint bodyPaint, eyePaint, shadowPaint;
    private Path body;
    private RectF rect;
    /** 0 at the lowest point, 1 at the highest. */
    private float progress;

    public GhostAnim(Context context) {
        super(context);
    }

    public GhostAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GhostAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bodyPaint.setColor(Color.rgb(176, 190, 197));
        eyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eyePaint.setColor(Color.rgb(66, 66, 66));
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        body = new Path();
        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The ghost fits a square 60% of the smaller side, centred, and rises by up to a tenth of
        // the height. Example: 500 by 1000 gives size 300, left 100, and a top moving from 350 up
        // to 250.
        float size = Math.min(w, h) * 0.6f;
        float left = (w - size) / 2f;
        float lift = h * 0.1f * progress;
        float top = (h - size) / 2f - lift;

        // Shadow on the ground, smaller while the ghost is high.
        float shadow = size * (0.8f - 0.3f * progress);
        // Width falls from 0.8 to 0.5 of size as progress goes from 0 to 1; the oval stays at 85%
        // of the height whatever the lift.
        rect.set(w / 2f - shadow / 2f, h * 0.85f, w / 2f + shadow / 2f, h * 0.85f + size * 0.1f);
        canvas.drawOval(rect, shadowPaint);

        // Round head, straight sides, a hem of three waves.
        body.reset();
        rect.set(left, top, left + size, top + size);
        // Starting at 180 degrees and sweeping 180 over the top makes the head the upper half of a
        // circle as wide as the ghost.
        body.arcTo(rect, 180, 180);
        float hem = top + size;
        body.lineTo(left + size, hem);
        float wave = size / 3f;
        // Waves run right to left, each a third of the width, bulging up 15% of size; with size
        // 300 they end at left + 200, left + 100 and left.
        for (int i = 0; i < 3; i++) {
            float x = left + size - i * wave;
            body.quadTo(x - wave / 2f, hem - size * 0.15f, x - wave, hem);
        }
        body.close();
        canvas.drawPath(body, bodyPaint);

        float eye = size * 0.08f;
        canvas.drawCircle(left + size * 0.35f, top + size * 0.4f, eye, eyePaint);
        canvas.drawCircle(left + size * 0.65f, top + size * 0.4f, eye, eyePaint);
    }

    @Override
    protected int reset() {
        progress = 0;
        postInvalidate();
        return 0;
    }

    @Override
    protected void onAnimatorUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected int getRepeatMode() {
        return ValueAnimator.REVERSE;
    }

    @Override
    protected int getRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    @Override
    protected void onAnimatorRepeat(Animator animation) {
    }

    @Override
    protected void prepare() {
    }
}
