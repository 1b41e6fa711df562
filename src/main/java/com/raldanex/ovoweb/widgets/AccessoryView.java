/*
 * Lays out one borderless button for each symbol in SYMBOLS, in that order. A click passes the
 * button's symbol to the listener set through setInterface; with no listener the click is ignored.
 * refreshTheme reads the theme setting again and recolours every child button, so it is called
 * after the theme changes as well as from the constructor.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.settings.AppSettings;

/**
 * A row of symbol keys under the editor; a tap inserts its symbol at the cursor.
 */
public class AccessoryView extends LinearLayout {
    private static final String[] SYMBOLS = {"<", ">", "/", "=", "\"", "'", "!", "#", "{", "}", "(", ")", "[", "]", ";", ":", "&", "-", "_"};
    private AccessoryListener listener;

    public interface AccessoryListener {
        void onInsertText(String text);
    }

    public AccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final String symbol : SYMBOLS) {
            Button key = new Button(context, null, android.R.attr.borderlessButtonStyle);
            key.setText(symbol);
            // Turning off all caps and both minimum widths lets each button shrink to its single
            // character, so more keys fit in the row.
            key.setAllCaps(false);
            key.setMinWidth(0);
            key.setMinimumWidth(0);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onInsertText(symbol);
                }
            });
            addView(key, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        refreshTheme();
    }

    public void setInterface(AccessoryListener listener) {
        this.listener = listener;
    }

    public void refreshTheme() {
        int color = getContext().getColor(AppSettings.isThemeInverted(getContext()) ? R.color.textColorInverted : R.color.textColor);
        // Every child is cast to Button, so only the buttons made in the constructor may be
        // children of this view.
        for (int i = 0; i < getChildCount(); i++) {
            ((Button) getChildAt(i)).setTextColor(color);
        }
    }
}
