/*
 * On the boot broadcast, injects its servers and preferences from the application's component. If
 * "serverStarted" is true, it asks the php and database servers to start with no subscriber, so a
 * failure only reaches the server's log and output broadcasts.
 */
package com.raldanex.ovoweb.phpHost.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * At boot, starts both servers again when they were left started ("serverStarted").
 */
public class AutoStart extends BroadcastReceiver {
	@Inject
	@Named("php")
	PhpServer phpServer;

	@Inject
	AppPreferences preferences;

	@Inject
	@Named("database")
	PhpServer databaseServer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions return before injection, so the fields stay null for them.
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;

		((BaseHostApplication) context.getApplicationContext()).getComponent().injectAutoStart(this);

		if (preferences.getBoolean(context, "serverStarted")) {
			phpServer.start(null);
			databaseServer.start(null);
		}
	}
}
