/*
 * A ViewPager with only the context constructor, plus a listener type that SliderLayout accepts
 * for page changes.
 */
package com.raldanex.ovoweb.intro.tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The carousel's pager.
 */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
