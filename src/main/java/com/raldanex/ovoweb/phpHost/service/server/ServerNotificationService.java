/*
 * A started service that hides the server notification, on each start command, when neither the
 * php nor the database server has a live process. START_STICKY asks the system to start it again
 * after its process is killed, which is when that check takes the notification away.
 */
package com.raldanex.ovoweb.phpHost.service.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Keeps the app's process alive while the server notification shows. Started again after its
 * process was killed, it finds the servers gone and takes the notification away.
 */
public class ServerNotificationService extends Service {
	@Inject
	ServerNotifier notifier;

	/** The php server. */
	@Inject
	@Named("php")
	PhpServer phpServer;

	/** The database server. */
	@Inject
	@Named("database")
	PhpServer databaseServer;

	@Override
	public void onCreate() {
		super.onCreate();
		((BaseHostApplication) getApplication()).getComponent().injectServerNotification(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!phpServer.isRunning() && !databaseServer.isRunning()) {
			notifier.hideNotification(this);
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound, only started.
		return null;
	}
}
