/*
 * Encodes a bitmap as PNG into a file on a background thread and hands the outcome to a
 * ResultCallback on the UI thread: the path on success, null otherwise.
 */
package com.raldanex.ovoweb.imageeditengine.filter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raldanex.ovoweb.imageeditengine.utils.ResultCallback;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as a PNG off the UI thread; the result is the path, or null when writing
 * failed.
 */
public class BitmapSaveTask extends AsyncTask<Void, Void, String> {
    private final Bitmap bitmap;
    private final String path;
    private final ResultCallback<String> callback;

    public BitmapSaveTask(Bitmap bitmap, String path, ResultCallback<String> callback) {
        this.bitmap = bitmap;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Try-with-resources closes the stream on every path; an IOException, including failure to
        // open the file, yields null.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
