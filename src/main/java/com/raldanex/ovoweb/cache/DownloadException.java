/*
 * Checked exception for download failures, with or without a detail message.
 */
package com.raldanex.ovoweb.cache;

class DownloadException extends Exception {
  DownloadException() {
    super();
  }

  DownloadException(String detailMessage) {
    super(detailMessage);
  }
}
