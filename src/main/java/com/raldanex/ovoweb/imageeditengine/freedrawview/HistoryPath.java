/*
 * Holds one free-drawn stroke: a Path that grows while the finger moves, plus the colour and pixel
 * width fixed when it starts.
 */
package com.raldanex.ovoweb.imageeditengine.freedrawview;

import android.graphics.Path;

/**
 * One free-drawn stroke, in preview coordinates.
 */
public class HistoryPath {
    public final Path path = new Path();
    public final int color;
    public final float width;

    public HistoryPath(int color, float width) {
        this.color = color;
        this.width = width;
    }
}
