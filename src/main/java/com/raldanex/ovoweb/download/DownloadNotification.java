/*
 * Shows and updates a status-bar notification for one file download. create runs the private
 * constructor, whose init gets the notification manager, registers a low-importance channel on
 * Android O and later, builds a NotificationListener and picks a random id; create then returns
 * that listener, which is the only handle to the outer instance. The listener's callbacks rewrite
 * one RemoteViews layout and re-post it under the same id. onComplete and onError replace the
 * ongoing notification with a dismissible final one. cancelNotification also drops the file name
 * from DownloadService.activeNames.
 */
package com.raldanex.ovoweb.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.listener.NoOpDownloadListener;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.services.DownloadService;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.FileSizeFormatter;
import com.raldanex.ovoweb.util.ToastUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadNotification {
    private static final String CHANNEL_ID = "downloads";
    /**
     * Static and overwritten by every construction; create reads it right after its own
     * constructor assigns it.
     */
    private static NoOpDownloadListener listener;
    private Context context;
    private String fileName;
    private NotificationManager notificationManager;
    /**
     * Random value from 0 to 1023 chosen in init. Every notify and cancel for this download uses
     * it.
     */
    private int notificationId;
    /**
     * Estimated bytes still to come. It is reset to totalBytes until the first nonzero progress
     * step, then reduced by each step's delta.
     */
    private long bytesLeft;
    /**
     * Received count from the previous onProgress call, used to compute the per-call delta.
     */
    private long lastBytes;
    /**
     * Set by onStart. Zero or negative means the size is unknown, which switches onProgress to its
     * byte-count branch.
     */
    private int totalBytes;
    private boolean speedKnown = false;

    private DownloadNotification(Context context, String filename) {
        this.fileName = filename;
        init(context);
    }

    public static NoOpDownloadListener create(Context context, String fileName) {
        new DownloadNotification(context, fileName);

        return listener;
    }

    /**
     * Uses the largest unit whose truncated count is nonzero. For example, 5000 gives 0 days and 1
     * hour, so the result is "1 hour(s) left"; 59 gives "59 second(s) left". A negative input
     * matches no branch and returns an empty string.
     */
    private String formatTimeLeft(long timeLeft) {
        long second = timeLeft;
        long minute = second / 60;
        long hour = second / 3600;
        long day = second / 86400;
        String time = "";

        if (day > 0) {
            time = day + " day(s) left";
        } else if (hour > 0) {
            time = hour + " hour(s) left";
        } else if (minute > 0) {
            time = minute + " minute(s) left";
        } else if (second > 0) {
            time = second + " second(s) left";
        } else if (second == 0) {
            time = "0 second(s) left";

        }

        return time;
    }

    /**
     * Callback object that drives the notification. Its constructor builds the layout, icons,
     * title, timestamp and tap intent once; later callbacks change only progress and status
     * fields.
     */
    private class NotificationListener extends NoOpDownloadListener {
        NotificationCompat.Builder builder;
        DateFormat dateFormat;
        RemoteViews remoteViews;


        private NotificationListener() {
            this.builder = new NotificationCompat.Builder(DownloadNotification.this.context, CHANNEL_ID);
            // 12-hour clock with an AM/PM marker, always formatted in English.
            this.dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            this.remoteViews = new RemoteViews(DownloadNotification.this.context.getPackageName(), R.layout.custom_notification);
            this.remoteViews.setImageViewBitmap(R.id.icon, DrawableUtils.getBitmap(DownloadNotification.this.context, R.mipmap.ic_launcher));
            this.remoteViews.setImageViewBitmap(R.id.right_icon, DrawableUtils.getBitmap(DownloadNotification.this.context, R.drawable.ic_file_download));
            // Stamped once at construction, so the shown time stays at the download's start.
            this.remoteViews.setTextViewText(R.id.time, this.dateFormat.format(new Date()));
            this.remoteViews.setTextViewText(R.id.title, DownloadNotification.this.fileName);
            Intent notificationIntent = new Intent(DownloadNotification.this.context, IntroActivity.class);
            notificationIntent.putExtra("notificationIntent", "NotificationListener");
            // Tapping opens IntroActivity with an extra naming this source. FLAG_IMMUTABLE meets
            // the mutability flag that newer Android versions require on PendingIntents.
            this.builder.setContentIntent(PendingIntent.getActivity(DownloadNotification.this.context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE));
            this.builder.setCustomContentView(this.remoteViews);
            this.builder.setSmallIcon(R.mipmap.ic_launcher);
            // Ongoing, so the user cannot swipe it away while the download runs.
            this.builder.setOngoing(true);
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onError(int code, final String msg) {
            // Only these error codes show their message as a toast
            switch (code) {
                case 0:
                case 1:
                case 2:
                case 101:
                case 333:
                case 137:
                case 138:
                    // Posted to the main looper, so the toast is shown on the UI thread whichever
                    // thread delivers the error.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(DownloadNotification.this.context, msg);
                        }
                    });
                    break;
            }

            // Cancels the running notification first, then re-posts under the same id as a
            // non-ongoing, auto-cancelling failure notice.
            DownloadNotification.this.cancelNotification();
            // setVisibility GONE hides download_info, leaving only the status text.
            this.remoteViews.setInt(R.id.download_info, "setVisibility", View.GONE);
            this.remoteViews.setTextViewText(R.id.info, "Download failed");
            this.builder.setOngoing(false);
            this.builder.setAutoCancel(true);
            DownloadNotification.this.notificationManager.notify(DownloadNotification.this.notificationId, this.builder.build());
        }

        @Override
        public void onComplete(File file) {
            DownloadNotification.this.cancelNotification();
            this.remoteViews.setInt(R.id.download_info, "setVisibility", View.GONE);
            this.remoteViews.setTextViewText(R.id.info, "Download complete");
            this.builder.setOngoing(false);
            this.builder.setAutoCancel(true);
            DownloadNotification.this.notificationManager.notify(DownloadNotification.this.notificationId, this.builder.build());
        }

        @Override
        public void onCancel(int downloadId) {
            // Removes the notification without posting any final state.
            DownloadNotification.this.cancelNotification();
        }

        @Override
        public void onStart(String fileName, String path, int fileSize) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(DownloadNotification.this.context, R.string.toast_start_download);
                }
            });
            // A max of 0 with the indeterminate flag shows a moving bar until onProgress has a
            // size to measure against.
            this.remoteViews.setProgressBar(R.id.download_progress, 0, 0, true);
            DownloadNotification.this.notificationManager.notify(DownloadNotification.this.notificationId, this.builder.build());
            // Stored after the first notify; onProgress reads it on each call.
            DownloadNotification.this.totalBytes = fileSize;
        }

        @Override
        public void onProgress(int received) {
            // Unknown total: shows the bytes received so far instead of a percentage, and keeps
            // the bar indeterminate.
            if (DownloadNotification.this.totalBytes <= 0) {
                this.remoteViews.setTextViewText(R.id.time_left, "Unknown time left");
                this.remoteViews.setTextViewText(R.id.percentage, FileSizeFormatter.humanReadableSize(received, false));
                this.remoteViews.setProgressBar(R.id.download_progress, 0, 0, true);
            } else {
                // Truncates toward zero. For example, 2500 received of 10000 gives 25.0, so the
                // text is "25%".
                int percentage = (int) ((((double) received) / ((double) DownloadNotification.this.totalBytes)) * 100.0d);
                this.remoteViews.setTextViewText(R.id.percentage, percentage + "%");
                this.remoteViews.setProgressBar(R.id.download_progress, 100, percentage, false);
                // Treats received as a running total and takes the difference from the previous
                // call.
                long bytesDownloaded = ((long) received) - DownloadNotification.this.lastBytes;
                DownloadNotification.this.lastBytes = (long) received;
                if (!DownloadNotification.this.speedKnown) {
                    DownloadNotification.this.bytesLeft = (long) DownloadNotification.this.totalBytes;
                }
                // A zero delta is skipped, which avoids dividing by zero and leaves the previous
                // time-left text in place.
                if (bytesDownloaded != 0) {
                    // Divides remaining bytes by this call's delta and shows the quotient as
                    // seconds, then subtracts the delta. For example, bytesLeft 10000 with a delta
                    // of 2500 shows "4 second(s) left" and leaves 7500.
                    this.remoteViews.setTextViewText(R.id.time_left, DownloadNotification.this.formatTimeLeft(DownloadNotification.this.bytesLeft / bytesDownloaded));
                    DownloadNotification.this.bytesLeft -= bytesDownloaded;
                    DownloadNotification.this.speedKnown = true;
                }
            }

            // Re-posts on every call, in both branches, so each update reaches the status bar.
            DownloadNotification.this.notificationManager.notify(DownloadNotification.this.notificationId, this.builder.build());
        }
    }

    /**
     * Removes the file from the service's active set before clearing the notification, for every
     * end state.
     */
    private void cancelNotification() {
        DownloadService.activeNames.remove(this.fileName);
        this.notificationManager.cancel(this.notificationId);
    }

    private void init(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.notificationManager.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID,
                    "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        // Built after context and notificationManager are set, because the listener's constructor
        // reads the context. notificationId is assigned next, before any callback can use it.
        listener = new NotificationListener();
        this.notificationId = (int) (Math.random() * 1024);
    }
}
