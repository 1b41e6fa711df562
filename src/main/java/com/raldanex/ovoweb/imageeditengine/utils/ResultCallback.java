/*
 * Called by the background tasks from onPostExecute with their result.
 */
package com.raldanex.ovoweb.imageeditengine.utils;

/**
 * Receives the result of a background task on the UI thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
