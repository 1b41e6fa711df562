/*
 * Gives a checkable text view the Canaro typeface through CanaroTextView's shared helper.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Checkable TextView in the "Canaro" font.
 */
public class CheckedCanaroTextView extends CheckedTextView {

    public CheckedCanaroTextView(Context context) {
        this(context, null);
    }

    public CheckedCanaroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CanaroTextView.canaro(context));
    }
}
