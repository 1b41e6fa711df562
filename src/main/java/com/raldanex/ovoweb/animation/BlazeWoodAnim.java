/*
 * Custom view that draws a small campfire: two crossed logs and four nested diamond-shaped flames.
 * The flame diamonds change size, position and color with the field progress, which
 * onAnimatorUpdate sets from the animator's value before asking for a redraw. Every onDraw
 * recomputes the square bounds, the log rectangle and the four flame rectangles from the measured
 * size. It then draws the flames, but only while animator is non-null, and the cached wood bitmap
 * on top. reset sets animator to null, so later frames show the logs alone.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BlazeWoodAnim extends AnimatedCustomView {


    /**
     * Blends two ARGB colors by progress; created in initPaints, so init must run before the first
     * flame is drawn.
     */
    ArgbEvaluator evaluator;

    private RectF bounds;
    private RectF logBounds;
    private Paint bgPaint, woodPaint, flamePaint;
    private Bitmap woodBitmap;
    /**
     * size is the smaller side of the view, unit is one twelfth of the bounds height, and
     * baseWidth is two thirds of the bounds width.
     */
    private int size, unit, baseWidth;
    private int padding;
    /**
     * The flame formulas treat progress as a fraction, with 0 and 1 as the two ends of each
     * flame's movement.
     */
    private float progress = 0.5f;

    /**
     * Filled again by computeFlameBounds on every frame and read by the four draw methods.
     */
    RectF baseFlameBounds = new RectF();
    RectF middleFlameBounds = new RectF();
    RectF outerFlameBounds = new RectF();
    RectF tipFlameBounds = new RectF();

    public BlazeWoodAnim(Context context) {
        super(context);
    }

    public BlazeWoodAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlazeWoodAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Innermost flame: it grows from a point at the base-flame center and rises toward the middle
     * flame. Its yellow-to-orange end color is the start color of drawMidFlame.
     */
    private void drawCoreFlame(Canvas canvas) {

        // ArgbEvaluator returns an Object holding the blended int, so it is cast back to an int
        // color.
        int color = (int) evaluator.evaluate(progress,
                Color.rgb(255, 220, 1),
                Color.rgb(240, 169, 47));

        flamePaint.setColor(color);

        Path path = new Path();
        RectF r = new RectF();
        // At progress 0 left and right both equal the base center, so nothing shows; at progress 1
        // the width is the middle width minus the base width, shifted left by a fifth of the
        // middle width.
        r.left = baseFlameBounds.centerX() - (middleFlameBounds.width() / 2f - baseFlameBounds.width() / 2f) * progress - (middleFlameBounds.width() / 5f) * progress;
        r.top = baseFlameBounds.centerY() - (middleFlameBounds.height() / 2f - baseFlameBounds.height() / 2f) * progress - (baseFlameBounds.centerY() - middleFlameBounds.centerY()) * progress;
        r.right = baseFlameBounds.centerX() + (middleFlameBounds.width() / 2f - baseFlameBounds.width() / 2f) * progress - (middleFlameBounds.width() / 5f) * progress;
        r.bottom = baseFlameBounds.centerY() + (middleFlameBounds.height() / 2f - baseFlameBounds.height() / 2f) * progress - (baseFlameBounds.centerY() - middleFlameBounds.centerY()) * progress;

        // The four points are the midpoints of the rectangle's sides, which gives a diamond.
        path.moveTo(r.centerX(), r.top);
        path.lineTo(r.right, r.centerY());
        path.lineTo(r.centerX(), r.bottom);
        path.lineTo(r.left, r.centerY());

        path.close();

        canvas.drawPath(path, flamePaint);
    }

    /**
     * Middle flame: it grows from middleFlameBounds toward the outer size and drifts right. Its
     * end color is the start color of drawOuterFlame.
     */
    private void drawMidFlame(Canvas canvas) {
        int color = (int) evaluator.evaluate(progress,
                Color.rgb(240, 169, 47),
                Color.rgb(232, 132, 40));

        flamePaint.setColor(color);

        Path path = new Path();
        RectF r = new RectF();
        // At progress 0 the rectangle equals middleFlameBounds; at 1 its width equals the outer
        // width and its center sits a fifth of the middle width to the right.
        r.left = middleFlameBounds.centerX() - middleFlameBounds.width() / 2f - (outerFlameBounds.width() / 2f - middleFlameBounds.width() / 2f) * progress + (middleFlameBounds.width() / 5f) * progress;
        r.top = middleFlameBounds.centerY() - middleFlameBounds.height() / 2f - (outerFlameBounds.height() / 2f - middleFlameBounds.height() / 2f) * progress - (middleFlameBounds.centerY() - outerFlameBounds.centerY()) * progress;
        r.right = middleFlameBounds.centerX() + middleFlameBounds.width() / 2f + (outerFlameBounds.width() / 2f - middleFlameBounds.width() / 2f) * progress + (middleFlameBounds.width() / 5f) * progress;
        r.bottom = middleFlameBounds.centerY() + middleFlameBounds.height() / 2f + (outerFlameBounds.height() / 2f - middleFlameBounds.height() / 2f) * progress - (middleFlameBounds.centerY() - outerFlameBounds.centerY()) * progress;

        path.moveTo(r.centerX(), r.top);
        path.lineTo(r.right, r.centerY());
        path.lineTo(r.centerX(), r.bottom);
        path.lineTo(r.left, r.centerY());

        path.close();

        canvas.drawPath(path, flamePaint);
    }

    /**
     * Outer flame: it runs opposite to the inner ones, shrinking from outer size toward the tip
     * rectangle as progress rises. Its end color is the fixed color of drawBaseFlame.
     */
    private void drawOuterFlame(Canvas canvas) {

        int color = (int) evaluator.evaluate(progress,
                Color.rgb(232, 132, 40),
                Color.rgb(223, 86, 33));

        flamePaint.setColor(color);

        RectF r = new RectF();
        // At progress 0 the half-width is half the outer height; at 1 it is half the tip width,
        // with the center a third of the tip width right of the outer center and level with the
        // tip center.
        r.left = outerFlameBounds.centerX() - tipFlameBounds.width() / 2f - (outerFlameBounds.height() / 2f - tipFlameBounds.width() / 2f) * (1 - progress) + (tipFlameBounds.width() / 3f) * progress;
        r.top = outerFlameBounds.centerY() - tipFlameBounds.height() / 2f - (outerFlameBounds.height() / 2f - tipFlameBounds.height() / 2f) * (1 - progress) - (outerFlameBounds.centerY() - tipFlameBounds.centerY()) * progress;
        r.right = outerFlameBounds.centerX() + tipFlameBounds.width() / 2f + (outerFlameBounds.height() / 2f - tipFlameBounds.width() / 2f) * (1 - progress) + (tipFlameBounds.width() / 3f) * progress;
        r.bottom = outerFlameBounds.centerY() + tipFlameBounds.height() / 2f + (outerFlameBounds.height() / 2f - tipFlameBounds.height() / 2f) * (1 - progress) - (outerFlameBounds.centerY() - tipFlameBounds.centerY()) * progress;

        Path path = new Path();
        path.moveTo(r.centerX(), r.top);
        path.lineTo(r.right, r.centerY());
        path.lineTo(r.centerX(), r.bottom);
        path.lineTo(r.left, r.centerY());

        path.close();

        canvas.drawPath(path, flamePaint);
    }

    /**
     * Lowest layer: a square of the tip's height at progress 0 that shrinks to a point at 1 while
     * moving left by a third of the tip width and up by three quarters of the tip height.
     */
    private void drawBaseFlame(Canvas canvas) {

        flamePaint.setColor(Color.rgb(223, 86, 33));

        RectF r = new RectF();
        r.left = tipFlameBounds.centerX() - tipFlameBounds.height() / 2f * (1 - progress) - (tipFlameBounds.width() / 3f) * progress;
        r.top = tipFlameBounds.centerY() - tipFlameBounds.height() / 2f * (1 - progress) - (tipFlameBounds.height()) * .75f * progress;
        r.right = tipFlameBounds.centerX() + tipFlameBounds.height() / 2f * (1 - progress) - (tipFlameBounds.width() / 3f) * progress;
        r.bottom = tipFlameBounds.centerY() + tipFlameBounds.height() / 2f * (1 - progress) - (tipFlameBounds.height()) * .75f * progress;

        Path path = new Path();
        path.moveTo(r.centerX(), r.top);
        path.lineTo(r.right, r.centerY());
        path.lineTo(r.centerX(), r.bottom);
        path.lineTo(r.left, r.centerY());

        path.close();

        canvas.drawPath(path, flamePaint);
    }

    /**
     * The bitmap is built once, at the measured size of the first draw, and never rebuilt. It
     * reads logBounds, so it must run after onDraw has set them.
     */
    private Bitmap getWood() {
        if (woodBitmap != null) return woodBitmap;
        // Bitmap.createBitmap throws if the measured width or height is 0.
        woodBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(woodBitmap);

        // Rotating by -18 and then +36 about the log center draws the same rectangle at -18 and
        // +18 degrees, which gives two crossed logs.
        c.rotate(-18, logBounds.centerX(), logBounds.centerY());
        woodPaint.setColor(Color.rgb(97, 46, 37));
        c.drawRoundRect(logBounds, unit / 5f, unit / 5f, woodPaint);
        c.rotate(36, logBounds.centerX(), logBounds.centerY());
        woodPaint.setColor(Color.rgb(102, 46, 37));
        c.drawRoundRect(logBounds, unit / 5f, unit / 5f, woodPaint);
        return woodBitmap;
    }

    private void initPaints() {
        evaluator = new ArgbEvaluator();
        // padding is 1 dp in pixels, and onDraw takes it off each side of the square bounds.
        padding = dpToPx(1);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.BLACK);
        woodPaint = new Paint();
        woodPaint.setAntiAlias(true);
        woodPaint.setStyle(Paint.Style.FILL);
        woodPaint.setColor(Color.rgb(122, 57, 47));
        flamePaint = new Paint();
        flamePaint.setAntiAlias(true);
        flamePaint.setStyle(Paint.Style.FILL);
        flamePaint.setColor(Color.rgb(232, 132, 40));
    }

    /**
     * Uses integer division on baseWidth. For baseWidth 40: the tip is 16 by 16, centered 10 above
     * the center, then moved 16/3 right; the outer square is 26 by 26 on the center; the middle is
     * 20 by 20, lying just below the center, then moved 4 left; the base is a square as tall as
     * the log on the log center.
     */
    private void computeFlameBounds() {
        tipFlameBounds.bottom = bounds.centerY() + baseWidth / 5 - baseWidth / 4;
        tipFlameBounds.top = bounds.centerY() - baseWidth / 5 - baseWidth / 4;
        tipFlameBounds.left = bounds.centerX() - baseWidth / 5;
        tipFlameBounds.right = bounds.centerX() + baseWidth / 5;

        tipFlameBounds.offset(tipFlameBounds.width() / 3f, 0);

        outerFlameBounds.bottom = bounds.centerY() + baseWidth / 3;
        outerFlameBounds.top = bounds.centerY() - baseWidth / 3;
        outerFlameBounds.left = bounds.centerX() - baseWidth / 3;
        outerFlameBounds.right = bounds.centerX() + baseWidth / 3;

        middleFlameBounds.bottom = bounds.centerY() + baseWidth / 4 + baseWidth / 4;
        middleFlameBounds.top = bounds.centerY() - baseWidth / 4 + baseWidth / 4;
        middleFlameBounds.left = bounds.centerX() - baseWidth / 4;
        middleFlameBounds.right = bounds.centerX() + baseWidth / 4;

        middleFlameBounds.left -= middleFlameBounds.width() / 5f;
        middleFlameBounds.right -= middleFlameBounds.width() / 5f;

        baseFlameBounds.bottom = logBounds.centerY() + logBounds.height() / 2f;
        baseFlameBounds.top = logBounds.centerY() - logBounds.height() / 2f;
        baseFlameBounds.left = logBounds.centerX() - logBounds.height() / 2f;
        baseFlameBounds.right = logBounds.centerX() + logBounds.height() / 2f;
    }

    @Override
    public int dpToPx(float dp) {
        final float densityScale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 30 dp is 82.5
        // and becomes 83.
        return (int) (dp * densityScale + 0.5f);
    }

    @Override
    protected void onAnimatorRepeat(Animator animation) {

    }

    @Override
    protected void onAnimatorUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void init() {
        initPaints();
    }

    @Override
    protected int reset() {
        // With animator null, onDraw stops drawing flames; postInvalidate lets this be called from
        // a thread other than the UI thread.
        progress = 0.25f;
        animator = null;
        postInvalidate();
        return 1;
    }

    @Override
    protected int getRepeatMode() {
        // Each cycle restarts from the start value instead of reversing, and getRepeatCount makes
        // it loop with no end.
        return ObjectAnimator.RESTART;
    }

    @Override
    protected int getRepeatCount() {
        return ObjectAnimator.INFINITE;
    }

    @Override
    protected void prepare() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // A square of side size minus twice the padding, centered in the view. For a measured 83
        // by 83 view with padding 3, it spans 3 to 79, so unit is 6, baseWidth is 50 and the log
        // runs from y 61 to 67.
        bounds = new RectF(getMeasuredWidth() / 2 - size / 2 + padding,
                getMeasuredHeight() / 2 - size / 2 + padding,
                getMeasuredWidth() / 2 + size / 2 - padding,
                getMeasuredHeight() / 2 + size / 2 - padding);

        unit = (int) (bounds.height() / 12f);
        baseWidth = (int) ((bounds.width() / 3f) * 2f);

        logBounds = new RectF();
        logBounds.bottom = bounds.bottom - unit * 2;
        logBounds.top = bounds.bottom - unit * 3;
        logBounds.left = bounds.centerX() - baseWidth / 2f;
        logBounds.right = bounds.centerX() + baseWidth / 2f;

        computeFlameBounds();

        // Flames are drawn back to front, so the core lies on top, and the logs are drawn over all
        // of them afterwards.
        if (animator != null) {
            drawBaseFlame(canvas);
            drawOuterFlame(canvas);
            drawMidFlame(canvas);
            drawCoreFlame(canvas);
        }
        // The bitmap is the full view size, so it is drawn at the origin with the logs already in
        // place.
        canvas.drawBitmap(getWood(), 0, 0, bgPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int wSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int hSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // When both sides are AT_MOST, the view takes a 30 dp square; when one side is AT_MOST, it
        // takes a square of the other side's size. For example, a width of AT_MOST with a height
        // of EXACTLY 120 gives 120 by 120. Other modes keep the size from super.
        if (wMode == View.MeasureSpec.AT_MOST && hMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(30), dpToPx(30));

        } else if (wMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(hSize, hSize);
        } else if (hMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, wSize);
        }
        size = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps size as the smaller side after a resize, the same rule onMeasure uses.
        if (w > h) size = h;
        else size = w;
    }
}
