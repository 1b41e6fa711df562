/*
 * Shows ImageFilter items in a RecyclerView, each row with its preview bitmap and name, and passes
 * a tap on a row to the listener with that row's filter. The list is held by reference. setFilters
 * swaps it without redrawing, so refresh must follow to make the RecyclerView rebind every row.
 */
package com.raldanex.ovoweb.imageeditengine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;

import java.util.List;

/**
 * The horizontal filter list: each filter's preview and name; a tap selects it.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    /**
     * Not final so setFilters can replace it; getItemCount and onBindViewHolder read whichever
     * list is current.
     */
    private List<ImageFilter> filters;
    private final OnFilterSelectedListener listener;

    public FilterAdapter(List<ImageFilter> filters, OnFilterSelectedListener listener) {
        this.filters = filters;
        this.listener = listener;
    }

    public void setFilters(List<ImageFilter> filters) {
        this.filters = filters;
    }

    /**
     * Redraws every row; call it after setFilters, or after the held list or its preview bitmaps
     * change.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // The filter is captured at bind time, so a tap reports the item bound then; rebinding the
        // holder for another position replaces the click listener.
        final ImageFilter filter = filters.get(position);
        holder.image.setImageBitmap(filter.filterImage);
        holder.name.setText(filter.filterName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFilterSelected(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            image = itemView.findViewById(R.id.filter_iv);
            name = itemView.findViewById(R.id.filter_name);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(ImageFilter filter);
    }
}
