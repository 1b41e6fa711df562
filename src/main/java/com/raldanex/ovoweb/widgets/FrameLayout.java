package com.raldanex.ovoweb.widgets;

import android.content.Context;

/**
 * The frame that the shop's overlay views build on.
 */
public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }
}
