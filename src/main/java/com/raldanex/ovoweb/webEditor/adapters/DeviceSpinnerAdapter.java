/*
 * Supplies a spinner with three device icons (phone, tablet, laptop) at positions 0 to 2. getView
 * inflates the image_spinner row only when no recycled view is passed in, then sets the icon that
 * getDeviceIcon picks for the position. getItem returns that same drawable.
 */
package com.raldanex.ovoweb.webEditor.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.DrawableUtils;

public class DeviceSpinnerAdapter extends BaseAdapter {
    private Context context;

    public DeviceSpinnerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Fixed count matching the three cases in getDeviceIcon; raising it without adding a case
        // makes the extra rows show the phone icon through the default branch.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return getDeviceIcon(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View container, ViewGroup parent) {
        View view;
        if (container == null) {
            // Inflated with attachToRoot false so the spinner attaches the row itself; a recycled
            // container is reused as is and only its image is replaced.
            view = LayoutInflater.from(context).inflate(R.layout.image_spinner, parent, false);
        } else {
            view = container;
        }

        ((AppCompatImageView) view.findViewById(R.id.row_spn_image)).setImageDrawable(getDeviceIcon(position));

        return view;
    }

    public Drawable getDeviceIcon(int index) {
        switch (index) {
            case 0:
                return DrawableUtils.getDrawable(this.context, R.drawable.ic_device_phone);
            case 1:
                return DrawableUtils.getDrawable(this.context, R.drawable.ic_device_tablet);
            case 2:
                return DrawableUtils.getDrawable(this.context, R.drawable.ic_device_laptop);
            // Any index outside 0..2, negatives included, gets the same icon as index 0.
            default:
                return DrawableUtils.getDrawable(this.context, R.drawable.ic_device_phone);
        }
    }
}
