/*
 * Starts one download per start command through DownloadManager, records each download's name in a
 * shared static list, and stops itself when that list is empty. A Timer checks once a second but
 * posts the check to a Handler, so the check and stopSelf run on the Handler's thread. Before the
 * first start command the list is null and the check does nothing.
 */
package com.raldanex.ovoweb.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.raldanex.ovoweb.cache.DownloadManager;
import com.raldanex.ovoweb.download.DownloadNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class DownloadService extends Service {

	public static List<String> activeNames;
	private Handler handler;
	private Runnable idleCheck;
	private Timer idleCheckTimer;

	public DownloadService() {
		// Made in the constructor, so it is bound to the looper of the thread that constructs the
		// service.
		handler = new Handler();
		idleCheck = new Runnable() {
			@Override
			public void run() {
				if ( activeNames != null && activeNames.isEmpty() ) {
					stopSelf();
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		idleCheckTimer = new Timer();
		idleCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(idleCheck);
			}
		}, 0L, 1000L);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if ( activeNames == null ) {
			activeNames = Collections.synchronizedList(new ArrayList<String>());
		}

		String url = intent.getStringExtra("url");
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("name");

		// The name is recorded before the download begins, so the list is not empty when the next
		// idle check runs.
		activeNames.add(name);

		DownloadManager manager = DownloadManager.getInstance(this);
		manager.startDownload(url, path, name, null, DownloadNotification.create(this, name));

		return START_REDELIVER_INTENT; // Retries on process death.
	}

	@Override
	public void onDestroy() {
		idleCheckTimer.cancel();
		super.onDestroy();
	}

}
