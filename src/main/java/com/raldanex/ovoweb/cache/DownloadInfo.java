/*
 * Mutable record of one download: its source, destination, progress, status flags, headers,
 * cookies, referer and attached observers. Only adding and removing observers is synchronized on
 * the instance; the other fields are read and written directly.
 */
package com.raldanex.ovoweb.cache;

import com.raldanex.ovoweb.listener.DownloadProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfo {
  final List<DownloadObserver> listeners;
  public String url;
  public String path;
  public String saveName;
  public String mimeType;
  boolean paused;
  public int progress;
  public int max;
  boolean completed;
  boolean failed;
  int retryCount;
  String etag;
  List<Header> headers;
  DownloadProgressListener listener;
  File file;
  String cookies;
  String referer;
  String title;

  DownloadInfo() {
    super();
    // Created once and final, so the observer list is never null.
    this.listeners = new ArrayList<>();
  }

  synchronized void addListener(DownloadObserver listener) {
    this.listeners.add(listener);
  }

  synchronized void removeListener(DownloadObserver listener) {
    this.listeners.remove(listener);
  }
}
