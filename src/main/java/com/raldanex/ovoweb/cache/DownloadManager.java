/*
 * A single shared instance runs each download on a new thread. startDownload records the download
 * and its listener in the cache, and the thread streams the response into path/name while calling
 * every listener registered under that name. Whatever the outcome, the finally block takes the
 * download and all listeners of that name out of the cache.
 */
package com.raldanex.ovoweb.cache;

import android.content.Context;

import com.raldanex.ovoweb.listener.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads a URL into a folder on a thread of its own, telling the download's listeners when it
 * starts, as bytes arrive, and when it completes or fails (error code: the HTTP status, or 0 when
 * the connection or the file fails).
 */
public class DownloadManager {

    private static DownloadManager instance;
    private final CacheManager cache;

    private DownloadManager(Context context) {
        cache = CacheManager.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads asking at once can't make two instances; only the first caller's
     * context is used.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void startDownload(String url, String path, String name, List<Header> headers,
                              DownloadProgressListener listener) {
        final DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.path = path;
        info.saveName = name;
        info.headers = headers;
        info.listener = listener;
        info.file = new File(path, name);
        cache.addDownload(info);
        // Registered before the thread starts, so the thread's lookup finds this listener.
        cache.addListener(new DownloadObserver(name, listener));
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        }).start();
    }

    private void download(DownloadInfo info) {
        // Listeners are looked up once by save name; every callback below goes to this list.
        List<DownloadObserver> observers = cache.getListeners(info.saveName);
        try {
            if (!Config.enabled) {
                throw new DownloadException("Downloads are disabled");
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            if (info.headers != null) {
                for (Header header : info.headers) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }
            // A status of 400 or more goes to onError with that status; the return still runs the
            // finally block.
            int status = connection.getResponseCode();
            if (status >= 400) {
                info.failed = true;
                for (DownloadObserver observer : observers) {
                    observer.listener.onError(status, "Server error " + status);
                }
                return;
            }
            info.mimeType = MimeUtil.getMimeType(connection.getContentType());
            // getContentLength gives -1 when the server sends no length, and onStart passes that
            // on as the maximum.
            info.max = connection.getContentLength();
            for (DownloadObserver observer : observers) {
                observer.listener.onReady();
                observer.listener.onStart(info.saveName, info.path, info.max);
            }
            info.file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(info.file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // A running total: two full buffers report 8192, then 16384.
                    info.progress += read;
                    for (DownloadObserver observer : observers) {
                        observer.listener.onProgress(info.progress);
                    }
                }
            }
            info.completed = true;
            for (DownloadObserver observer : observers) {
                observer.listener.onComplete(info.file);
            }
        } catch (IOException | DownloadException e) {
            info.failed = true;
            for (DownloadObserver observer : observers) {
                observer.listener.onError(0, "Download failed: " + e.getMessage());
            }
        } finally {
            cache.removeListeners(info.saveName);
            cache.removeDownload(info);
        }
    }
}
