/*
 * Adds no behaviour to AppCompatTextView and has only the constructor used by layout inflation.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The price label laid over a template card's corner.
 */
public class RibbonView extends AppCompatTextView {

    public RibbonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
