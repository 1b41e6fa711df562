/*
 * Configures the TextView once in the constructor. Both constructors go through the two-argument
 * one, so a view made in code and one inflated from a layout get the same setup.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line TextView in the "Canaro" font whose text scrolls (marquee) when it is wider than the
 * view.
 */
public class ScrollingCanaroTextView extends TextView {

    public ScrollingCanaroTextView(Context context) {
        this(context, null);
    }

    public ScrollingCanaroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The typeface comes from CanaroTextView.canaro(context).
        setTypeface(CanaroTextView.canaro(context));
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // A marquee runs only in a selected (or focused) view.
        setSelected(true);
    }
}
