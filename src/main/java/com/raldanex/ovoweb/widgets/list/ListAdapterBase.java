/*
 * Implements RecyclerView's count, create and bind callbacks by passing straight to abstract
 * data-item methods. The subclass's values are used unchanged, including positions and view types.
 */
package com.raldanex.ovoweb.widgets.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose subclasses work on their data items only.
 */
public abstract class ListAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getDataItemCount();

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // There are no extra rows, so adapter position n is always data item n.
        return getDataItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return onCreateItemViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }
}
