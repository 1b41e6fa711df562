/*
 * Pairs a filter's display name with its type, the index into PhotoProcessing's tables;
 * filterImage stays null until FilterListTask renders a preview.
 */
package com.raldanex.ovoweb.imageeditengine.model;

import android.graphics.Bitmap;

/**
 * A filter of PhotoProcessing, with its name and, once built, a small preview.
 */
public class ImageFilter {
    public final String filterName;
    public final int filterType;
    public Bitmap filterImage;

    public ImageFilter(String filterName, int filterType) {
        this.filterName = filterName;
        this.filterType = filterType;
    }
}
