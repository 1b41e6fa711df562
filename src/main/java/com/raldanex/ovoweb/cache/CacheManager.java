/*
 * Process-wide singleton that sits in front of a download store and a listener store. Every public
 * method is synchronized on the one instance, so store calls never overlap. getInstance builds the
 * instance lazily with the Context passed on the first call; later calls ignore their argument.
 * Each method forwards unchanged to a single store.
 */
package com.raldanex.ovoweb.cache;

import android.content.Context;

import java.util.List;

final class CacheManager {
  private static CacheManager instance;
  private DownloadStore downloadStore;
  private ListenerStore listenerStore;

  private CacheManager(Context context) {
    super();
    this.downloadStore = new DownloadStore(context);
    this.listenerStore = new ListenerStore(context);
  }

  /**
   * Static synchronized, so two threads racing through the null check cannot each build an
   * instance.
   */
  static synchronized CacheManager getInstance(Context c) {
    if(CacheManager.instance == null) {
      CacheManager.instance = new CacheManager(c);
    }

    return CacheManager.instance;
  }

  public synchronized void addDownload(DownloadInfo info) {
    this.downloadStore.add(info);
  }

  public synchronized void addListener(DownloadObserver listener) {
    this.listenerStore.add(listener);
  }

  public synchronized void removeDownloadByName(String fileName) {
    this.downloadStore.removeByName(fileName);
  }

  public synchronized DownloadInfo getDownload(String key) {
    return this.downloadStore.get(key);
  }

  public synchronized void removeDownload(DownloadInfo info) {
    this.downloadStore.remove(info);
  }

  public synchronized void removeListener(DownloadObserver listener) {
    this.listenerStore.remove(listener);
  }

  public synchronized void removeListeners(String key) {
    this.listenerStore.removeAll(key);
  }

  public synchronized List<DownloadObserver> getListeners(String key) {
    return this.listenerStore.getAll(key);
  }
}
