package com.raldanex.ovoweb.cache;

import com.raldanex.ovoweb.listener.DownloadListener2;

/**
 * A listener registered for one download, found by that download's key.
 */
class DownloadObserver {

    final String key;
    final DownloadListener2 listener;

    DownloadObserver(String key, DownloadListener2 listener) {
        this.key = key;
        this.listener = listener;
    }
}
