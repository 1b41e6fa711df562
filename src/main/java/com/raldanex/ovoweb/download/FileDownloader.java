/*
 * Asks the user to confirm a download in a dialog that shows the file name, size and MIME type.
 * startDownload first opens a connection on a background thread to learn the length and content
 * type, then shows the dialog through the Activity's UI thread, so its context must be an
 * Activity. confirmDownload uses values the caller already has and guesses the file name from the
 * URL, content disposition and MIME type. Both paths end in showSaveDialog, where
 * DownloadDialogView handles the SAVE button.
 */
package com.raldanex.ovoweb.download;

import android.app.Activity;
import android.content.Context;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.cache.MimeUtil;
import com.raldanex.ovoweb.dialog.DownloadDialogView;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.util.FileSizeFormatter;

import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    private Context context;
    private CheckOutView host;

    public FileDownloader(Context context, CheckOutView host) {
        this.context = context;
        this.host = host;
    }

    private void showSaveDialog(final String url, final String fileName, final String size, final String mimetype, final Callback callback) {
        // The custom view doubles as the SAVE click listener. bind runs after create so the view
        // can hold the dialog it lives in.
        DownloadDialogView customView = new DownloadDialogView(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(customView)
                .setPositiveButton("SAVE", customView)
                .setNegativeButton("CANCEL", null)
                .setCancelable(false)
                .create();
        customView.bind(fileName, size, mimetype, dialog, callback, url);
        dialog.show();
    }

    public void startDownload(final String url, final String fileName, final Callback callback) {
        // The connection runs on a new thread because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.connect();
                    // A missing content-length header gives -1, which leaves the size text blank.
                    long lengthOfFile = connection.getContentLengthLong();
                    final String mimetype = MimeUtil.getMimeType(connection.getContentType());
                    // For example, a length of 0 or the -1 for a missing header gives an empty
                    // size string instead of a formatted one.
                    final String sizeText = lengthOfFile > 0 ? FileSizeFormatter.humanReadableSize(lengthOfFile, true) : "";

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSaveDialog(url, fileName, sizeText, mimetype, callback);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void confirmDownload(String url, String contentDisposition, String mimeType, long contentLength) {
        // Combines the URL, the content-disposition header and the MIME type to pick a file name.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String length = "";
        if (contentLength > 0) {
            length = FileSizeFormatter.humanReadableSize(contentLength, true);
        }

        // Passes no callback, so nothing is notified on save along this path.
        showSaveDialog(url, filename, length, mimeType, null);
    }

    /**
     * Receives onSave after the user confirms the dialog.
     */
    public interface Callback {
        public void onSave();
    }
}
