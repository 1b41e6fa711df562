package com.raldanex.ovoweb.phpHost.service.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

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

	private androidx.core.app.h.c_2 buildNotification(final Context ctx, final CharSequence s)
	{
		return new androidx.core.app.h.c_2(ctx)
			.a(R.mipmap.ic_launcher)
			.a((CharSequence)ctx.getString(R.string.title))
			.b(s)
			.c(true)
			.b(true)
			.d(false)
			.a(false);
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
				final androidx.core.app.h.c_2 a = buildNotification(ctx, s).c(0).a(buildNotification(ctx, s2).b());
				final Intent intent = new Intent(ctx, PhpHostActivity.class);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				a.a(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				notification = a.b();
			}

			getNotificationManager(ctx).notify(1, notification);
		}
		else
		{
			hideNotification(ctx);
		}
	}
}
