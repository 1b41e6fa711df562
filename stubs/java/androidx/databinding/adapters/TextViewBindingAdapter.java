/*
 * Stand-in for the one member of androidx.databinding:databinding-adapters (not served) that the bindings call.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        // Compares characters only: unlike the library, a Spanned differing only in spans is
        // skipped, and null is set even on an empty view.
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
