package com.raldanex.ovoweb.phpHost.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.injection.component.ServerComponent;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundService;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ReloadPhpServerTask;

/**
 * Abstract so each subclass supplies its own dependency graph through createComponent().
 */
public abstract class BaseHostApplication extends androidx.multidex.MultiDexApplication {
	/**
	 * Component used for dependency injection
	 */
	private ServerComponent component = null;

	/**
	 * Creates dependency injection component
	 */
	abstract protected ServerComponent createComponent();

	/**
	 * Null until onCreate() has run.
	 */
	public ServerComponent getComponent() {
		return component;
	}

	/**
	 * Checks if current process is the main one
	 * @return true if main, false otherwise
	 */
	public boolean isMainProcess() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = Process.myPid();

		// Only the process named exactly after the package counts as main; processes with a
		// suffixed name never match.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (pid == process.pid && this.getApplicationInfo().packageName.equals(process.processName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The host's broadcasts are its own: receivers are not exported (API 33 on needs the flag).
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) : super.registerReceiver(receiver, filter);
	}

	@Override
	public void onCreate() {
		// The component is built first because both servers are read from it right after.
		super.onCreate();

		//Create dependency component
		this.component = this.createComponent();

		final PhpServer phpServer = this.component.getPhpServer();
		final PhpServer databaseServer = this.component.getDatabaseServer();

		//Outside the main process only reset the php server context
		if (!this.isMainProcess()) {
			// Secondary processes only clear the php server context and return; they register no
			// receiver and start no reload task.
			phpServer.setContext(null);
			return;
		}

		//Listen for main activity status
		this.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// An error broadcast returns before unregistering, so the receiver stays
				// registered and waits for the next status.
				if (PhpHostActivity.getStatusAction(context).equals(intent.getAction())) {
					Bundle bundle = intent.getExtras();

					//Check if error
					if (null != bundle && bundle.containsKey("errorLine")) {
						return;
					}

					//If activity running reset server listeners
					if (null != bundle && bundle.getBoolean("running")) {
						// Listeners are cleared only when the activity reports running; any other
						// non-error status just ends the listening.
						phpServer.setListener(null);
						databaseServer.setListener(null);
					}

					//Stop listening for activity status
					BaseHostApplication.this.unregisterReceiver(this);
				}
			}
		}, new IntentFilter(PhpHostActivity.getStatusAction(this)));

		//Start reload php task
		BackgroundService.startTask(this, ReloadPhpServerTask.class);
	}
}
