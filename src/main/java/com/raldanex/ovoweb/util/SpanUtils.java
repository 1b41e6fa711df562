package com.raldanex.ovoweb.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.raldanex.ovoweb.R;

/**
 * Styles a template's expanded text: its first paragraph (the licence line) bold in the accent colour.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    public static CharSequence applySpans(CharSequence text, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int end = text.toString().indexOf("\n\n");
        if (end < 0) {
            end = text.length();
        }
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), 0, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
