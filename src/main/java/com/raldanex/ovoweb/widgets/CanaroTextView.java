/*
 * Sets the typeface loaded from the Canaro asset path with normal style on every instance. The
 * static helper is also used by CheckedCanaroTextView, so both views load the font through the
 * same TypefaceCache call.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldanex.ovoweb.util.TypefaceCache;

/**
 * TextView in the app's "Canaro" font (assets/fonts/Canaro.ttf).
 */
public class CanaroTextView extends TextView {

    static Typeface canaro(Context context) {
        return TypefaceCache.getTypeface(context, "asset:fonts/Canaro.ttf", Typeface.NORMAL);
    }

    public CanaroTextView(Context context) {
        this(context, null);
    }

    public CanaroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(canaro(context));
    }
}
