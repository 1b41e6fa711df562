/*
 * Pairs a listener with its download's key, so ListenerStore can find and drop every listener of
 * one download.
 */
package com.raldanex.ovoweb.cache;

import com.raldanex.ovoweb.listener.DownloadProgressListener;

/**
 * A listener registered for one download, found by that download's key.
 */
class DownloadObserver {

    final String key;
    final DownloadProgressListener listener;

    DownloadObserver(String key, DownloadProgressListener listener) {
        this.key = key;
        this.listener = listener;
    }
}
