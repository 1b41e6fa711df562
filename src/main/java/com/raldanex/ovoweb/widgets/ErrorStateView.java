/*
 * Inflates the message-and-button layout into itself, centred vertically. The host then looks the
 * button up by its id and sets what a click does.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldanex.ovoweb.R;

/**
 * Shown in place of content that could not be loaded: a message and a retry button
 * (R.id.errorStateButton), whose click the host sets.
 */
public class ErrorStateView extends LinearLayout {

    public ErrorStateView(Context context) {
        // Views made in code go through the attribute constructor, with no attributes.
        this(context, null);
    }

    public ErrorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing this as the root attaches the inflated views directly as children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.error_state_view, this);
    }
}
