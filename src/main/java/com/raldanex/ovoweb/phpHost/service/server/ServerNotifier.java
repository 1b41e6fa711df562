/*
 * Shows or hides a single ongoing notification with id 1 on the "server" channel. It starts
 * ServerNotificationService when a notification is first shown and stops that service on hide.
 * showNotification reads the showNotificationServer preference on every call and hides the
 * notification when the preference is absent or false. The cached notification and the
 * serviceStarted flag persist between calls on this singleton, so each show/hide cycle starts and
 * stops the service once.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import androidx.core.app.NotificationCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServerNotifier
{
	@Inject
	protected AppPreferences preferences;
	/**
	 * Holds the built notification. It is null before the first show and after each hide.
	 */
	private Notification notification = null;
	/**
	 * Tracks whether startService was called, so show starts the service once and hide stops it
	 * only if it was started.
	 */
	private boolean serviceStarted = false;

	@Inject
	public ServerNotifier()
	{
		super();
	}

	/**
	 * Builds the base for both the private and the public version. The text is the only difference
	 * between the two.
	 */
	private NotificationCompat.Builder buildNotification(final Context context, final CharSequence text)
	{
		return new NotificationCompat.Builder(context, createChannel(context))
			.setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle(context.getString(R.string.title))
			.setContentText(text)
			.setOngoing(true)
			.setOnlyAlertOnce(true)
			.setShowWhen(false)
			.setAutoCancel(false);
	}

	// Notifications need a channel from API 26 on; creating an existing channel again is a no-op.
	private String createChannel(final Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			getNotificationManager(context).createNotificationChannel(new NotificationChannel("server", context.getString(R.string.title), NotificationManager.IMPORTANCE_LOW));
		}

		return "server";
	}

	private NotificationManager getNotificationManager(final Context context)
	{
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void hideNotification(final Context context)
	{
		// Cancel runs even when nothing is shown, and the id matches the one passed to notify.
		getNotificationManager(context).cancel(1);
		notification = null;

		if (serviceStarted)
		{
			serviceStarted = false;
			context.stopService(new Intent(context, ServerNotificationService.class));
		}
	}

	public void showNotification(final Context context, final CharSequence text, final CharSequence publicText)
	{
		if (preferences.contains(context, "showNotificationServer") && preferences.getBoolean(context, "showNotificationServer"))
		{
			if (!serviceStarted)
			{
				serviceStarted = true;
				context.startService(new Intent(context, ServerNotificationService.class));
			}

			// Built once and reused until hideNotification clears it, so text and publicText from
			// later calls are ignored while it is cached.
			if (notification == null)
			{
				// Where private content is hidden, the public version built from publicText
				// replaces the one built from text.
				final NotificationCompat.Builder builder = buildNotification(context, text).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPublicVersion(buildNotification(context, publicText).build());
				final Intent intent = new Intent(context, PhpHostActivity.class);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				// A tap opens PhpHostActivity as a launcher entry. FLAG_UPDATE_CURRENT reuses any
				// existing PendingIntent with request code 0.
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				notification = builder.build();
			}

			// Posting the same id again replaces the shown notification instead of adding a second
			// one.
			getNotificationManager(context).notify(1, notification);
		}
		else
		{
			hideNotification(context);
		}
	}
}
