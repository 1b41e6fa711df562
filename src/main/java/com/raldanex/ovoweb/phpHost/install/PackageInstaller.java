/*
 * Runs a package installation as a background task and reports its progress to an attached
 * listener. install shows progress, registers a broadcast receiver that turns progress intents
 * into messages, and starts the install task with a subscriber. When the task completes, the
 * descriptor is saved and completion subscribers are notified; when it fails, the listener gets
 * the error. A view must be attached before install or resumeInstall do anything.
 */
package com.raldanex.ovoweb.phpHost.install;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundService;
import com.raldanex.ovoweb.phpHost.service.server.install.InstallBackgroundTask;

import rx.Observable;
import rx.Subscriber;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;

@Singleton
public class PackageInstaller {
	private final SettingsStore settingsStore;
	private InstallListener view = null;
	/**
	 * Set while an install runs, so that resumeInstall re-shows its progress instead of starting
	 * another install.
	 */
	private PackageDescriptor pendingPackage = null;
	/**
	 * Signals completion; as a PublishSubject it reaches only the subscribers present when the
	 * install finishes.
	 */
	private final rx.subjects.PublishSubject<Void> completion = rx.subjects.PublishSubject.create();

	@Inject
	public PackageInstaller(SettingsStore settingsStore) {
		this.settingsStore = settingsStore;
	}

	/**
	 * Every exit path calls this, so the shared flag and the receiver are released whether the
	 * task completes, fails or never starts.
	 */
	private void cleanup(Context context, BroadcastReceiver receiver) {
		this.pendingPackage = null;
		OVOWebApp.installingPackage = false;

		context.unregisterReceiver(receiver);//Remove events listener
	}

	public void resumeInstall() {
		if (this.view != null) {
			if (null == this.pendingPackage) {
				// With nothing pending, a fixed default descriptor is installed.
				this.install(new PackageDescriptor(343, "7.3.3", 0, "", "c92abdf776a6866d712e688a7da3e8de"));
			} else {
				this.view.onProgress(this.pendingPackage, R.string.installing_package);
			}
		}
	}

	/**
	 * Attach view
	 */
	public void attachView(InstallListener view) {
		this.view = view;
	}

	/**
	 * Install a new package
	 * @param descriptor Package descriptor
	 */
	public void install(final PackageDescriptor descriptor) {
		if (null == this.view) {
			return;
		}

		//Show progress screen
		OVOWebApp.installingPackage = true;
		this.view.onProgress(descriptor, R.string.installing_package);

		this.pendingPackage = descriptor;

		//Task arguments
		Bundle bundle = new Bundle();
		final Application application = this.view.getActivity().getApplication();

		//Listen for install progress updates
		final String action = PhpHostActivity.getProgressAction(application);
		final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Drops updates once no view is attached, and drops intents for any other action.
				if (null == PackageInstaller.this.view || !action.equals(intent.getAction())) {
					return;
				}

				//Update progress message
				int progress = Math.round(intent.getFloatExtra("progress", 0) * 100);

				// Each handled state picks its message and passes the percentage, so a progress
				// extra of 0.42 shows as 42; unknown states are ignored.
				switch (intent.getIntExtra("state", 0)) {
					case 1:
						PackageInstaller.this.view.onProgress(descriptor, R.string.installing_package_download, String.valueOf(progress));
						break;
					case 5:
						PackageInstaller.this.view.onProgress(descriptor, R.string.installing_package_wordpress, String.valueOf(progress));
						break;
					case 4:
						PackageInstaller.this.view.onProgress(descriptor, R.string.installing_package_database, String.valueOf(progress));
						break;
					case 3:
						PackageInstaller.this.view.onProgress(descriptor, R.string.installing_package_files, String.valueOf(progress));
						break;
					default:
						return;
				}
			}
		};

		//Receive progress updates
		application.registerReceiver(progressReceiver, new IntentFilter(action));

		//Start downloading
		try {
			// The descriptor travels to the task as JSON; a serialization failure lands in the
			// outer catch, which still unregisters the receiver.
			bundle.putString("package", descriptor.toJson().toString());

			BackgroundService.startTaskWithObserver(application, InstallBackgroundTask.class, new Subscriber<Void>() {
				@Override
				public void onNext(Void value) {
				}

				@Override
				public void onCompleted() {
					try {
						// Saving comes before cleanup and the completion signal, so observers see
						// the package already stored; a JSONException from save is reported as an
						// install error instead.
						PackageInstaller.this.settingsStore.save(descriptor);
						PackageInstaller.this.cleanup(application, progressReceiver);

						PackageInstaller.this.completion.onNext(null);
					} catch (JSONException e) {
						PackageInstaller.this.cleanup(application, progressReceiver);

						if (null != PackageInstaller.this.view) {
							PackageInstaller.this.view.onError(descriptor, e);
						}
					}
				}

				@Override
				public void onError(Throwable t) {
					PackageInstaller.this.cleanup(application, progressReceiver);

					if (null != PackageInstaller.this.view) {
						PackageInstaller.this.view.onError(descriptor, t);
					}
				}
			}, bundle);
		} catch (Throwable t) {
			this.cleanup(application, progressReceiver);
			this.view.onError(descriptor, t);
		}
	}

	public Observable<Void> observeCompletion() {
		// Delivered on the Android main thread, so subscribers can update views directly.
		return this.completion.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
	}

	public boolean isInstalling() {
		// Reads the static app-wide flag, so the answer reflects any install in progress, not only
		// this instance's.
		return OVOWebApp.installingPackage;
	}
}
