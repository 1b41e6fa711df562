/*
 * Shows a list of category titles with exactly one row checked and highlighted in the accent
 * colour, and reports taps to a CategorySelectionListener. Titles come from a CheckedMenuItem
 * built from the constructor's list, and a CheckedGroupSelector over that item tracks which row is
 * checked. Until the user taps a row, the checked row comes from the static
 * ShoppingActivity.categoryPosition. After a tap, the selector's state decides it, and the tapped
 * index is written back to that static field.
 */
package com.raldanex.ovoweb.templateShopping.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.categoryFeed.CheckedMenuItem;
import com.raldanex.ovoweb.util.CheckedGroupSelector;
import com.raldanex.ovoweb.widgets.CheckedCanaroTextView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays false until the first tap. While false, bind checks the row at
     * ShoppingActivity.categoryPosition regardless of the selector, so the saved category shows as
     * selected on first display.
     */
    private boolean userSelected = false;
    private Context context;
    private CategorySelectionListener listener;
    private CheckedMenuItem menuItem;
    private CheckedGroupSelector selectionManager;

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {



        /**
         * Adapter position captured at bind time. onClick uses it to choose both the selector
         * entry and the title passed to the listener.
         */
        private int position;
        public CheckedCanaroTextView textView;

        public CategoryViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.guillotine_text_item);
            this.textView.setOnClickListener(this);
        }

        public void bind(int position) {
            String title = CategoryAdapter.this.menuItem.getStringItems().get(position);
            boolean checked = CategoryAdapter.this.selectionManager.isItemChecked(position);
            this.textView.setText(title);
            // An out-of-range saved position falls back to row 0. With three titles and
            // categoryPosition 5, row 0 is checked; with categoryPosition 2, row 2 is.
            if (!CategoryAdapter.this.userSelected && position == (ShoppingActivity.categoryPosition < CategoryAdapter.this.menuItem.getStringItems().size() ? ShoppingActivity.categoryPosition : 0)) {
                this.textView.setChecked(true);
                checked = true;
            } else {
                this.textView.setChecked(checked);
            }
            CategoryAdapter.this.updateTextColor(this.textView, checked);
            this.position = position;
        }

        @Override
        public void onClick(View item) {
            // The order matters. The tapped view is checked at once for immediate feedback.
            // refresh then clears every selector entry and schedules a rebind, and setItemChecked
            // marks only this row. The rebinds then run against a selector with exactly one
            // checked entry.
            CategoryAdapter.this.ensureChecked((Checkable) item);
            CategoryAdapter.this.refresh();
            CategoryAdapter.this.selectionManager.setItemChecked(true, this.position);
            if (CategoryAdapter.this.listener != null) {
                CategoryAdapter.this.listener.onCategorySelected(CategoryAdapter.this.menuItem.getStringItems().get(this.position));
            }
            CategoryAdapter.this.userSelected = true;
            // Static, so the chosen index outlives this adapter and seeds the initial selection of
            // the next one.
            ShoppingActivity.categoryPosition = this.position;
        }
    }

    public interface CategorySelectionListener {
        void onCategorySelected(String category);
    }

    public CategoryAdapter(Context ctx, CategorySelectionListener
            categorySelectionListener, ArrayList<String> stringArray) {
        this.context = ctx;
        this.listener = categorySelectionListener;
        this.menuItem = new CheckedMenuItem("CATEGORIES", stringArray);
        this.selectionManager = new CheckedGroupSelector(this.menuItem);
    }

    private void refresh() {
        this.selectionManager.clearChecked();
        notifyDataSetChanged();
    }

    private void ensureChecked(Checkable item) {
        if ((item instanceof CheckedTextView) && !item.isChecked()) {
            item.toggle();
        }
    }

    private void updateTextColor(CheckedCanaroTextView textView, boolean checked) {
        int color;
        if (checked) {
            // From API 23 the two-argument getColor is used with a null theme; older releases only
            // have the single-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                color = this.context.getResources().getColor(R.color.colorAccent);
            } else {
                color = this.context.getResources().getColor(R.color.colorAccent, null);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = this.context.getResources().getColor(R.color.tabs_text_color);
        } else {
            color = this.context.getResources().getColor(R.color.tabs_text_color, null);
        }
        textView.setTextColor(color);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CategoryViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return this.menuItem.getStringItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.guillotine_list_item, parent, false));
    }
}
