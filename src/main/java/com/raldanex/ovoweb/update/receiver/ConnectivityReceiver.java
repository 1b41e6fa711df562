package com.raldanex.ovoweb.update.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.file.ConnectionChecker;
import com.raldanex.ovoweb.update.VersionUtils;
import com.raldanex.ovoweb.update.model.VersionInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Checks for a newer release once the network is up. The version document at the update address
 * (the default preference "update_url", else R.string.update_url) is JSON with "latest_version"
 * and "latest_version_code" (and optionally "url", the download page); both values are stored under
 * the same names in the default preferences, and a newer release is announced by a notification.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "updates";
    private static final int NOTIFICATION_ID = 7001;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ConnectionChecker.isConnected(context)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkForUpdate(appContext);
            }
        }).start();
    }

    static void checkForUpdate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String address = preferences.getString("update_url", context.getString(R.string.update_url));
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            JSONObject latest;
            try (InputStream in = connection.getInputStream()) {
                latest = new JSONObject(IOUtils.toString(in, "UTF-8"));
            }
            String latestVersion = latest.getString("latest_version");
            int latestVersionCode = latest.getInt("latest_version_code");
            preferences.edit().putString("latest_version", latestVersion)
                    .putInt("latest_version_code", latestVersionCode).apply();

            VersionInfo current = new VersionInfo(VersionUtils.getVersionName(context), VersionUtils.getVersionCode(context));
            if (VersionUtils.isNewerVersion(current, new VersionInfo(latestVersion, latestVersionCode))) {
                showUpdateNotification(context, latestVersion, latest.optString("url", null));
            }
        } catch (Exception e) {
            // No answer or no valid document: the next connectivity change tries again.
        }
    }

    /**
     * A tap on the notification opens the download page, or the app's store page when none is given.
     */
    public static void showUpdateNotification(Context context, String latestVersion, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Uri page = Uri.parse(url != null ? url : "market://details?id=" + context.getPackageName());
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, page),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.app_name) + " " + latestVersion)
                .setContentText("A new version is available")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
