/*
 * Wraps one ad view in a page container created once, so getView always returns the same frame and
 * bind swaps the content inside it.
 */
package com.raldanex.ovoweb.intro.sliders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The carousel page that holds a native ad view. The ad view handles its own clicks.
 */
public class NativeAdSlider extends BaseSlider {

    private final FrameLayout view;

    public NativeAdSlider(Context context) {
        super(context);
        view = new FrameLayout(context);
    }

    /**
     * Puts the filled ad view on the page, in place of any earlier one. The ad view takes its own
     * clicks; the listener is kept like any page's.
     */
    public void bind(View adView, OnSliderClickListener listener) {
        setOnSliderClickListener(listener);
        // A view can have only one parent, so the ad is detached from any earlier container before
        // it is added here.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clearing first keeps at most one ad in the frame.
        view.removeAllViews();
        view.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getView() {
        return view;
    }
}
