package com.raldanex.ovoweb.templateShopping.goods;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.raldanex.ovoweb.R;

/**
 * Inflates the portrait or landscape empty-cart layout and swaps it on configuration changes.
 */
public class EmptyCartView extends RelativeLayout {

    public EmptyCartView(Context context) {
        super(context);
        boolean b = isPortrait();
        if (b) showPortraitView();
        else showLandscapeView();
    }

    private void showPortraitView() {
        LayoutInflater.from(getContext()).inflate(R.layout.empty_cart_view, this);
    }

    private void showLandscapeView() {
        LayoutInflater.from(getContext()).inflate(R.layout.empty_cart_view_land, this);
    }

    // detect device orientation from the display rotation
    private boolean isPortrait() {
        WindowManager mgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = mgr.getDefaultDisplay().getRotation();
        // Rotations 0 and 180 count as portrait, 90 and 270 as landscape, and any other value as
        // portrait.
        if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
            return rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270;
        }
        return true;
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
