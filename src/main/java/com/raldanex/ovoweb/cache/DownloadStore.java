/*
 * Keeps the DownloadInfo objects in a plain list; lookups walk it and match on saveName.
 */
package com.raldanex.ovoweb.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads in progress, keyed by the name they are saved under.
 */
class DownloadStore {

    private final List<DownloadInfo> downloads = new ArrayList<>();

    DownloadStore(Context context) {
    }

    void add(DownloadInfo info) {
        downloads.add(info);
    }

    /**
     * The first download with that name wins; an unknown name gives null.
     */
    DownloadInfo get(String key) {
        for (DownloadInfo info : downloads) {
            if (info.saveName.equals(key)) {
                return info;
            }
        }
        return null;
    }

    /**
     * An unknown name passes null to remove, which leaves the list unchanged.
     */
    void removeByName(String name) {
        remove(get(name));
    }

    void remove(DownloadInfo info) {
        downloads.remove(info);
    }
}
