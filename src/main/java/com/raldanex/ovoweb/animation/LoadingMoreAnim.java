/*
 * Loading indicator that draws four evenly spaced dots across the middle of the view and lifts one
 * at a time. Each 500 ms animator cycle raises the current dot from the center up to a quarter of
 * the height from the top and lowers it back. Each repeat advances frameCount so the next dot
 * takes its turn. The cycle repeats until stop, whose reset returns both values to their rest
 * state.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

import com.raldanex.ovoweb.R;

public class LoadingMoreAnim extends AnimatedCustomView {

    public LoadingMoreAnim(Context context) {
        super(context);
    }

    public LoadingMoreAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingMoreAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Measured size, cached in onMeasure; both are 0 before the first measure, which puts every
     * dot at the origin.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    private Paint paint;

    private float dotRadius = 6.0f;
    private int dotCount = 4;
    private float progress = 0.0f;
    private int frameCount = 0;

    private void initPaint() {
        int viewColor;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            viewColor = getContext().getResources().getColor(R.color.colorAccent, null);
        else
            viewColor = getContext().getResources().getColor(R.color.colorAccent);
        paint.setColor(viewColor);
    }

    @Override
    protected void onAnimatorRepeat(Animator animation) {
        frameCount++;
    }

    @Override
    protected void onAnimatorUpdate(ValueAnimator animation) {
        // Folds 0..1 into a rise and fall of 0..0.5..0: 0.7 becomes 0.3, so the dot rises in the
        // first half of the cycle and falls in the second.
        progress = (float) animation.getAnimatedValue();
        if (progress > 0.5)
            progress = 1 - progress;
        invalidate();
    }

    @Override
    protected void init() {
        initPaint();
    }

    @Override
    protected int reset() {
        progress = 0;
        frameCount = 0;
        // Returning 0 makes stop end the animator a second time after this reset.
        return 0;
    }

    @Override
    protected int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    @Override
    protected int getRepeatCount() {
        // The dots cycle until stop() is called.
        return ValueAnimator.INFINITE;
    }

    @Override
    protected void prepare() {
        return;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x;
        float y;
        // Each dot sits at the center of an equal slot: a width of 200 gives an interval of 50 and
        // centers at 25, 75, 125 and 175.
        float interval = viewWidth / dotCount;
        for (int i = 0; i < dotCount; i++) {
            // The lifted dot is frameCount mod dotCount: after 5 repeats with 4 dots, dot 1 is
            // lifted.
            if (i == frameCount % dotCount) {
                x = interval * i + interval / 2;
                y = viewHeight / 2 - viewHeight / 2 * progress;
            } else {
                x = interval * i + interval / 2;
                y = viewHeight / 2;
            }
            canvas.drawCircle(x, y, dotRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * set view color.
     */
    public void setViewColor(int color) {
        // postInvalidate allows a redraw request from outside the UI thread.
        paint.setColor(color);
        postInvalidate();
    }
}
