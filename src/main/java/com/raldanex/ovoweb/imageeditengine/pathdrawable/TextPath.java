/*
 * Describes one committed text with its colour, text size in pixels and centre; the centre is
 * mutable so dragging can move it.
 */
package com.raldanex.ovoweb.imageeditengine.pathdrawable;

/**
 * One piece of text, centred on x and y in preview coordinates.
 */
public class TextPath {
    public final String text;
    public final int color;
    public final float size;
    public float x;
    public float y;

    public TextPath(String text, int color, float size, float x, float y) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.x = x;
        this.y = y;
    }
}
