/*
 * A FloatingActionButton with no added behaviour; FabSheet takes it as its button and uses its
 * show and hide to animate it in and out.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The launcher's "more" button; a tap opens its FabSheet.
 */
public class MenuFloatingActionButton extends FloatingActionButton {

    public MenuFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
