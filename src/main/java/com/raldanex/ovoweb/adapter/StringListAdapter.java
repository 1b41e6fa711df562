/*
 * Binds a list of strings to list rows. Each row layout is inflated once, and its TextView is
 * cached in a ViewHolder stored as the view's tag, so recycled rows skip inflation and lookup.
 */
package com.raldanex.ovoweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {
    /**
     * Layout resource inflated for each new row. Its root view must itself be a TextView.
     */
    private int layoutResource;
    private List<String> items;
    private Context context;

    public StringListAdapter(Context context, int layoutResource, List<String> items) {
        super(context, layoutResource, items);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(this.layoutResource, parent, false);

            holder = new ViewHolder();
            // The inflated root is cast directly, so a layout whose root is not a TextView throws
            // ClassCastException here.
            holder.textView = (TextView) view;

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads the same list that was handed to the superclass, so row positions match the
        // adapter's count.
        holder.textView.setText(this.items.get(position));

        return view;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
