/*
 * Describes one placed sticker by its drawable resource, side length and centre; the centre is
 * mutable so dragging can move it.
 */
package com.raldanex.ovoweb.imageeditengine.pathdrawable;

import androidx.annotation.DrawableRes;

/**
 * One sticker, a square of the given size centred on x and y in preview coordinates.
 */
public class StickerPath {
    @DrawableRes
    public final int sticker;
    public final float size;
    public float x;
    public float y;

    public StickerPath(@DrawableRes int sticker, float size, float x, float y) {
        this.sticker = sticker;
        this.size = size;
        this.x = x;
        this.y = y;
    }

    public boolean contains(float px, float py) {
        // Inclusive square test: size 96 centred on (100, 100) covers 52 to 148 on both axes.
        return Math.abs(px - x) <= size / 2 && Math.abs(py - y) <= size / 2;
    }
}
