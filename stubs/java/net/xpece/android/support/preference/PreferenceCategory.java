/*
 * Stand-in for net.xpece.android:support-preference's PreferenceCategory (not served): androidx.preference's
 * category with the title's text appearance and colour settable from code.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.preference.PreferenceViewHolder;

/**
 * Applies a title text appearance and colour set from code at each bind; this stub lacks the
 * library's constructors for XML inflation.
 */
public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    private int titleTextAppearance;
    private Integer titleTextColor;

    public PreferenceCategory(Context context) {
        super(context);
    }

    public void setTitleTextAppearance(int appearance) {
        titleTextAppearance = appearance;
        notifyChanged();
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title == null) {
            return;
        }
        if (titleTextAppearance != 0) {
            TextViewCompat.setTextAppearance(title, titleTextAppearance);
        }
        if (titleTextColor != null) {
            title.setTextColor(titleTextColor);
        }
    }
}
