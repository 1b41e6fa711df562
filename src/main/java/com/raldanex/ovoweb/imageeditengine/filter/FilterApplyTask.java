/*
 * Runs PhotoProcessing.applyFilter on a background thread and passes the filtered bitmap to the
 * callback on the UI thread.
 */
package com.raldanex.ovoweb.imageeditengine.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.utils.ResultCallback;

/**
 * Applies a filter to the bitmap off the UI thread.
 */
public class FilterApplyTask extends AsyncTask<ImageFilter, Void, Bitmap> {
    private final ResultCallback<Bitmap> callback;
    private final Bitmap bitmap;

    public FilterApplyTask(ResultCallback<Bitmap> callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(ImageFilter... filters) {
        // Only the first filter given to execute is used, and at least one is needed; an immutable
        // input comes back as a copy and is recycled.
        return PhotoProcessing.applyFilter(bitmap, filters[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        callback.onResult(result);
    }
}
