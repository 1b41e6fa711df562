/*
 * Sets the refresh spinner's colour once, when the view is created. Only the attribute constructor
 * exists, so the view is built by layout inflation.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The catalogue's pull-to-refresh container, in the app's accent colour.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(com.raldanex.ovoweb.R.color.colorAccent);
    }
}
