/*
 * Callbacks for one download. It ends in onComplete with the file, onError with a code and
 * message, or onCancel with the download's int key.
 */
package com.raldanex.ovoweb.listener;

import java.io.File;

/**
 * Callbacks for a single download, from start to completion, error or cancel.
 */
public interface DownloadProgressListener {
  void onReady();

  /**
   * The value received is compared with the length passed to onStart.
   */
  void onProgress(int received);

  void onError(int errorCode, String errorMessage);

  void onComplete(File file);

  void onStart(String fileName, String path, int contentLength);

  void onCancel(int downloadKey);
}
