/*
 * Draws each text centred on its point with one shared paint. getBounds lets PhotoEditorView
 * hit-test text with the same metrics used to draw it.
 */
package com.raldanex.ovoweb.imageeditengine.pathdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Draws the text pieces in the canvas's coordinates.
 */
public class WrittenPathDrawable extends Drawable {
    private final ArrayList<TextPath> paths;
    private final Paint paint;

    public WrittenPathDrawable(Context context, ArrayList<TextPath> paths) {
        this.paths = paths;
        paint = createPaint();
    }

    /**
     * Drawing and getBounds both use this setup, so the measured width matches the bold,
     * centre-aligned drawn text.
     */
    static Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        return paint;
    }

    /**
     * The rect the text covers, for hit tests.
     */
    public static RectF getBounds(TextPath path) {
        Paint paint = createPaint();
        paint.setTextSize(path.size);
        float halfWidth = paint.measureText(path.text) / 2;
        // The height is taken as the text size centred on y: size 32 and width 80 at (100, 50)
        // give left 60, top 34, right 140, bottom 66.
        return new RectF(path.x - halfWidth, path.y - path.size / 2, path.x + halfWidth, path.y + path.size / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        for (TextPath path : paths) {
            paint.setColor(path.color);
            // The size is set before drawText so ascent and descent match this text; with ascent
            // -30 and descent 8 the baseline falls at y + 11.
            paint.setTextSize(path.size);
            // The baseline sits so the text is centred on y.
            canvas.drawText(path.text, path.x, path.y - (paint.ascent() + paint.descent()) / 2, paint);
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
