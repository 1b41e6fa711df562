/*
 * Keeps every listener entry in one list and filters it by key on each lookup; several listeners
 * may share a key.
 */
package com.raldanex.ovoweb.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listeners of the downloads in progress, found by download key.
 */
class ListenerStore {

    private final List<DownloadObserver> observers = new ArrayList<>();

    ListenerStore(Context context) {
    }

    void add(DownloadObserver observer) {
        observers.add(observer);
    }

    void remove(DownloadObserver observer) {
        observers.remove(observer);
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException that removing
     * inside a for-each loop would throw.
     */
    void removeAll(String key) {
        Iterator<DownloadObserver> it = observers.iterator();
        while (it.hasNext()) {
            if (it.next().key.equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Returns a new list, so a caller can walk it while the store changes.
     */
    List<DownloadObserver> getAll(String key) {
        List<DownloadObserver> result = new ArrayList<>();
        for (DownloadObserver observer : observers) {
            if (observer.key.equals(key)) {
                result.add(observer);
            }
        }
        return result;
    }
}
