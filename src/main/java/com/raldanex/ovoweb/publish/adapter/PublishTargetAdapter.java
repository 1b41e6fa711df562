/*
 * Builds one list row per publish method; each row is inflated once, kept, and has its text and
 * spinner fields bound to the PublishConfig. Clicking a row's radio button sets the config's
 * method and redraws the list, so only the chosen row shows its fields and a checked radio button.
 */
package com.raldanex.ovoweb.publish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.publish.PublishConfig;

/**
 * The publish targets, one row each: a radio button with the method's name, and below it the
 * target's fields, shown only for the chosen method.
 */
public class PublishTargetAdapter extends BaseAdapter {
    /**
     * Same order as PublishConfig.METHODS, since the position indexes both arrays.
     */
    private static final int[] LAYOUTS = {R.layout.publish_target_local, R.layout.publish_target_ftp,
            R.layout.publish_target_github};
    /**
     * Rows are cached by position and convertView is never used, so each row's views and the text
     * they hold survive scrolling.
     */
    private final View[] rows = new View[PublishConfig.METHODS.length];
    private PublishConfig config;
    private final int radioButtonId;
    private final int expandableId;

    public PublishTargetAdapter(PublishConfig config, int radioButtonId, int expandableId) {
        this.config = config;
        this.radioButtonId = radioButtonId;
        this.expandableId = expandableId;
    }

    public void setConfig(PublishConfig config) {
        this.config = config;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PublishConfig.METHODS.length;
    }

    @Override
    public Object getItem(int position) {
        return PublishConfig.METHODS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String method = PublishConfig.METHODS[position];
        // Each target keeps one row, so the fields the config marks are the ones on screen.
        if (rows[position] == null) {
            rows[position] = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[position], parent, false);
            // Binding happens only here, once per row, so a row stays bound to the config that was
            // current when it was first built.
            bindFields(rows[position]);
        }
        View row = rows[position];
        // Compared by value with the method string that the radio click stored.
        boolean chosen = method.equals(config.getPublishMethod());
        RadioButton radio = row.findViewById(radioButtonId);
        radio.setText(method);
        radio.setChecked(chosen);
        // A new listener on each call replaces the old one, and each one captures its own row's
        // method.
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setPublishMethod(method);
                notifyDataSetChanged();
            }
        });
        // GONE also removes the hidden fields' space, so the list shows only the chosen target's
        // fields.
        row.findViewById(expandableId).setVisibility(chosen ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Binds each config field that the row holds, found by the field's key as its tag.
     */
    private void bindFields(View row) {
        ViewGroup expandable = row.findViewById(expandableId);
        // Only direct children of the expandable view are looked at; a field nested deeper is not
        // bound.
        for (int i = 0; i < expandable.getChildCount(); i++) {
            View child = expandable.getChildAt(i);
            // Each field's tag must be a String key such as "ftp_host"; a tag of another type
            // throws ClassCastException.
            if (child instanceof EditText) config.bind((EditText) child, (String) child.getTag());
            if (child instanceof Spinner) {
                ((Spinner) child).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The spinner's tag names the key, and the selected item must be a String,
                        // for example "ftp" stored under "ftp_protocol".
                        config.set((String) adapterView.getTag(), (String) adapterView.getItemAtPosition(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
    }
}
