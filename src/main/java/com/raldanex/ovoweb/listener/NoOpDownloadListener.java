/*
 * Empty implementation of every DownloadProgressListener callback, so subclasses such as the
 * notification listener override only the events they need.
 */
package com.raldanex.ovoweb.listener;

import java.io.File;

public class NoOpDownloadListener implements DownloadProgressListener {

  @Override
  public void onReady() {
  }

  @Override
  public void onProgress(int percentage) {
  }

  @Override
  public void onError(int errorCode, String errorMessage) {
  }

  @Override
  public void onComplete(File file) {
  }

  @Override
  public void onCancel(int downloadId) {
  }

  @Override
  public void onStart(String fileName, String path, int fileSize) {
  }
}
