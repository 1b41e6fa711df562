/*
 * Replaces the platform check mark with a CheckBoxDrawable built from the view's own attributes.
 * Animation is switched off while the drawable is installed and the first state from the layout is
 * applied, then switched back on for later toggles.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.raldanex.ovoweb.checkbox.CheckBoxDrawable;

/**
 * Check box drawn by the animated {@link CheckBoxDrawable}; the drawable's look is set with the
 * CheckBoxDrawable attributes (cbd_*) on the view.
 */
public class CheckBox extends CompoundButton {

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The drawable reads the same AttributeSet as the view, with no default style attribute or
        // resource.
        CheckBoxDrawable drawable = new CheckBoxDrawable.Builder(context, attrs, 0, 0).build();
        // The first state comes from the layout, without the check animation.
        drawable.setAnimationEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimationEnabled(true);
    }
}
