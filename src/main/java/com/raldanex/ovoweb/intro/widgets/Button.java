/*
 * An AppCompatButton that adds no behaviour; the context-and-attributes constructor is the one
 * used when inflating from layouts.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's flat text button.
 */
public class Button extends AppCompatButton {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
