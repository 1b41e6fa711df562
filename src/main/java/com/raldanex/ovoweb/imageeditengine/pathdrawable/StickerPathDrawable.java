/*
 * Draws each sticker by loading its drawable from the context and stretching it over the square
 * around its centre. The list is drawn in order, so later stickers cover earlier ones.
 */
package com.raldanex.ovoweb.imageeditengine.pathdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Draws the stickers in the canvas's coordinates.
 */
public class StickerPathDrawable extends Drawable {
    private final Context context;
    private final ArrayList<StickerPath> paths;

    public StickerPathDrawable(Context context, ArrayList<StickerPath> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public void draw(Canvas canvas) {
        for (StickerPath path : paths) {
            // The drawable is resolved again on every draw; a resource that yields null is
            // skipped.
            Drawable sticker = ContextCompat.getDrawable(context, path.sticker);
            if (sticker == null) continue;
            float half = path.size / 2;
            // Edges are rounded to whole pixels: size 96 at x 100.4 gives left 52 and right 148.
            sticker.setBounds(Math.round(path.x - half), Math.round(path.y - half),
                    Math.round(path.x + half), Math.round(path.y + half));
            sticker.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
