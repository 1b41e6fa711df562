/*
 * Renders the free-drawn strokes with one reused anti-aliased paint, setting each stroke's colour
 * and width before drawing it; later strokes in the list paint over earlier ones.
 */
package com.raldanex.ovoweb.imageeditengine.pathdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;

import java.util.ArrayList;

/**
 * Draws the free-drawn strokes in the canvas's coordinates.
 */
public class DrawnPathDrawable extends Drawable {
    private final ArrayList<HistoryPath> paths;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawnPathDrawable(ArrayList<HistoryPath> paths) {
        // The list is kept by reference, so strokes added or removed by PhotoEditorView appear on
        // the next draw without touching this drawable.
        this.paths = paths;
        // Round caps and joins keep stroke ends and corners smooth.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        for (HistoryPath path : paths) {
            paint.setColor(path.color);
            paint.setStrokeWidth(path.width);
            canvas.drawPath(path.path, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
