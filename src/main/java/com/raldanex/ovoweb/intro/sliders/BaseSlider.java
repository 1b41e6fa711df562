/*
 * Holds the state every carousel page shares: the context subclasses build views with, a title, an
 * image resource, a scale type, a click listener, a bundle and a page listener. Setters for the
 * display values return the page itself so they can be chained. Subclasses decide how those values
 * become a view and when the click listener fires.
 */
package com.raldanex.ovoweb.intro.sliders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of the launcher's carousel. It builds its own view, keeps a title, an image and a bundle
 * of extra values, and reports taps to its click listener.
 */
public abstract class BaseSlider {

    /**
     * Maps the carousel's scale type names to ImageView scale types; TemplateSlider applies the
     * mapped value when it builds its image.
     */
    public enum ScaleType {
        CenterInside(ImageView.ScaleType.CENTER_INSIDE);

        final ImageView.ScaleType imageScaleType;

        ScaleType(ImageView.ScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
        }
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSlider slider);
    }

    /**
     * Implemented by the pager adapter that holds the page.
     */
    public interface PageListener {
        void onPageSelected(BaseSlider page);

        void onPageVisibilityChanged(boolean visible, BaseSlider page);
    }

    protected final Context context;
    protected String title;
    protected int imageResource;
    /**
     * Defaults to CenterInside so a subclass can read the scale type without a null check.
     */
    protected ScaleType scaleType = ScaleType.CenterInside;
    protected OnSliderClickListener clickListener;
    private Bundle bundle;
    private PageListener pageListener;

    public BaseSlider(Context context) {
        this.context = context;
    }

    public BaseSlider setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BaseSlider setImageResource(int imageResource) {
        this.imageResource = imageResource;
        return this;
    }

    public BaseSlider setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSlider setOnSliderClickListener(OnSliderClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void setBundle(Bundle bundle) {
        // Stored as given; getBundle returns this same reference.
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Pages stay in the carousel unless a subclass says otherwise.
     */
    public boolean isRemovable() {
        return false;
    }

    /**
     * The same view is returned on every call, so the pager can add it again after removing it.
     */
    public abstract View getView();
}
