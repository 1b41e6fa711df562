/*
 * Builds the full filter list from FilterProvider on a background thread and renders each filter
 * onto the thumbnail as its preview. It then delivers the list to the callback on the UI thread.
 */
package com.raldanex.ovoweb.imageeditengine.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.utils.FilterProvider;
import com.raldanex.ovoweb.imageeditengine.utils.ResultCallback;

import java.util.ArrayList;

/**
 * Builds the filter list with a preview of each filter applied to a small copy of the image.
 */
public class FilterListTask extends AsyncTask<Void, Void, ArrayList<ImageFilter>> {
    private final ResultCallback<ArrayList<ImageFilter>> callback;
    private final Bitmap thumbnail;

    public FilterListTask(ResultCallback<ArrayList<ImageFilter>> callback, Bitmap thumbnail) {
        this.callback = callback;
        this.thumbnail = thumbnail;
    }

    @Override
    protected ArrayList<ImageFilter> doInBackground(Void... voids) {
        ArrayList<ImageFilter> filters = new FilterProvider().getFilters();
        for (ImageFilter filter : filters) {
            // Each filter gets its own mutable copy because applyFilter changes the bitmap in
            // place; sharing one would stack every filter on the previous ones. The thumbnail
            // stays unchanged, and the original filter's preview is its plain copy.
            filter.filterImage = PhotoProcessing.applyFilter(
                    thumbnail.copy(Bitmap.Config.ARGB_8888, true), filter);
        }
        return filters;
    }

    @Override
    protected void onPostExecute(ArrayList<ImageFilter> filters) {
        callback.onResult(filters);
    }
}
