/*
 * Stand-in for net.xpece.android:support-preference's PreferenceDividerDecoration (not served): draws the
 * list divider under each preference row, optionally under the last one and next to categories.
 */
package net.xpece.android.support.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each visible preference row, at least one pixel high,
 * skipping the last row unless drawBottom is set, and rows at or just above a category when
 * drawBetweenCategories is off; it draws nothing without a divider.
 */
public class PreferenceDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private boolean drawBottom;
    private boolean drawBetweenCategories = true;

    public PreferenceDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public PreferenceDividerDecoration drawBottom(boolean drawBottom) {
        this.drawBottom = drawBottom;
        return this;
    }

    public PreferenceDividerDecoration drawBetweenCategories(boolean drawBetweenCategories) {
        this.drawBetweenCategories = drawBetweenCategories;
        return this;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || !(parent.getAdapter() instanceof PreferenceGroupAdapter)) {
            return;
        }
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) parent.getAdapter();
        int height = Math.max(divider.getIntrinsicHeight(), 1);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean last = position == adapter.getItemCount() - 1;
            boolean category = adapter.getItem(position) instanceof PreferenceCategory
                    || (!last && adapter.getItem(position + 1) instanceof PreferenceCategory);
            if ((last && !drawBottom) || (category && !drawBetweenCategories)) {
                continue;
            }
            int top = child.getBottom();
            divider.setBounds(child.getLeft(), top, child.getRight(), top + height);
            divider.draw(canvas);
        }
    }
}
