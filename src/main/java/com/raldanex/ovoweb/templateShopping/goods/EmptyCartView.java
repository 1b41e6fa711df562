package com.raldanex.ovoweb.templateShopping.goods;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.raldanex.ovoweb.R;

/**
 * Inflates the portrait or landscape empty-cart layout and swaps it on configuration changes.
 */
public class EmptyCartView extends RelativeLayout {

    public EmptyCartView(Context context) {
        super(context);
        if (isPortrait()) showPortraitView();
        else showLandscapeView();
    }

    private void showPortraitView() {
        LayoutInflater.from(getContext()).inflate(R.layout.empty_cart_view, this);
    }

    private void showLandscapeView() {
        LayoutInflater.from(getContext()).inflate(R.layout.empty_cart_view_land, this);
    }

    // detect device orientation from the configuration; the display rotation is relative to the
    // device's natural orientation, which may be landscape
    private boolean isPortrait() {
        // Only landscape counts as landscape; any other orientation counts as portrait.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Clearing first keeps the two layouts from stacking. An undefined orientation leaves the
        // view empty.
        removeAllViews();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitView();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeView();
        }
    }
}
