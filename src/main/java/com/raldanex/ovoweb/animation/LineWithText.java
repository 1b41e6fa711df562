/*
 * Draws a grey track, a coloured line over it up to value percent, and the label centred over the
 * line's end; setValue stores the number and asks for a redraw.
 */
package com.raldanex.ovoweb.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress line with its percentage written above the end of the filled part.
 */
public class LineWithText extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public LineWithText(Context context) {
        this(context, null);
    }

    public LineWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are in dp, turned into pixels by the screen density.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.rgb(0, 121, 107));
        linePaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param percent progress from 0 to 100
     */
    public void setValue(int percent) {
        value = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = value + "%";
        // Both ends are inset by half the width of the widest label, so labels at 0 and 100 stay
        // inside the view. Example: width 300, no padding and a 30-pixel label give a track from
        // 15 to 285, and value 50 puts the end at 150.
        float half = textPaint.measureText("100%") / 2f;
        float start = getPaddingLeft() + half;
        float end = getWidth() - getPaddingRight() - half;
        float x = start + (end - start) * value / 100f;
        float y = getHeight() * 0.75f;
        canvas.drawLine(start, y, end, y, trackPaint);
        canvas.drawLine(start, y, x, y, linePaint);
        // The baseline sits 0.6 of a text size above the line, so the label clears the stroke.
        canvas.drawText(text, x, y - textPaint.getTextSize() * 0.6f, textPaint);
    }
}
