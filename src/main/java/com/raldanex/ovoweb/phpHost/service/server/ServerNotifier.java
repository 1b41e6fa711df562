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

/**
 * The cached notification and serviceStarted flag belong to this instance, so show and hide only
 * pair up when callers share one instance.
 */
@Singleton
public class ServerNotifier
{
	@Inject
	protected AppPreferences preferences;
	private Notification notification = null;
	private boolean serviceStarted = false;

	@Inject
	public ServerNotifier()
	{
		super();
	}

	private NotificationCompat.Builder buildNotification(final Context ctx, final CharSequence s)
	{
		return new NotificationCompat.Builder(ctx, createChannel(ctx))
			.setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle((CharSequence)ctx.getString(R.string.title))
			.setContentText(s)
			.setOngoing(true)
			.setOnlyAlertOnce(true)
			.setShowWhen(false)
			.setAutoCancel(false);
	}

	// Notifications need a channel from API 26 on; creating an existing channel again is a no-op.
	private String createChannel(final Context ctx)
	{
		if (Build.VERSION.SDK_INT >= 26)
		{
			getNotificationManager(ctx).createNotificationChannel(new NotificationChannel("server", ctx.getString(R.string.title), NotificationManager.IMPORTANCE_LOW));
		}

		return "server";
	}

	private NotificationManager getNotificationManager(final Context ctx)
	{
		return (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void hideNotification(final Context ctx)
	{
		// Id 1 has to match the id passed to notify in showNotification.
		getNotificationManager(ctx).cancel(1);
		notification = null;

		if (serviceStarted)
		{
			serviceStarted = false;
			ctx.stopService(new Intent(ctx, ServerNotificationService.class));
		}
	}

	public void showNotification(final Context ctx, final CharSequence s, final CharSequence s2)
	{
		// A missing preference counts as off, which hides the notification and stops the service.
		if (preferences.contains(ctx, "showNotificationServer") && preferences.getBoolean(ctx, "showNotificationServer"))
		{
			if (!serviceStarted)
			{
				serviceStarted = true;
				ctx.startService(new Intent(ctx, ServerNotificationService.class));
			}

			// Built once and reused until hideNotification clears it, so s and s2 from later calls
			// are ignored while it is cached.
			if (notification == null)
			{
				final NotificationCompat.Builder a = buildNotification(ctx, s).setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPublicVersion(buildNotification(ctx, s2).build());
				final Intent intent = new Intent(ctx, PhpHostActivity.class);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				a.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				notification = a.build();
			}

			getNotificationManager(ctx).notify(1, notification);
		}
		else
		{
			hideNotification(ctx);
		}
	}
}
