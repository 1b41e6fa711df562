/*
 * Runs a package install as a BackgroundTask. start builds an Observable that works on the io
 * scheduler. It parses the package JSON from the bundle's "package" string and passes it, with the
 * PHP server and the config store, to PackageInstallManager.install. The install holds the
 * manager's lock, so tasks that share the manager do not install at the same time, and any failure
 * reaches the subscriber through onError.
 */
package com.raldanex.ovoweb.phpHost.service.server.install;

import android.content.Context;
import android.os.Bundle;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundTask;

import rx.Observable;
import rx.Subscriber;

import org.json.JSONObject;

public class InstallBackgroundTask implements BackgroundTask
{
	@Override
	public Observable<Void> start(final Context context, final Bundle bundle)
	{
		final BaseHostApplication application = (BaseHostApplication)context.getApplicationContext();
		final PackageInstallManager installManager = application.getComponent().getServerController();
		final InstallCallback callback = application.getComponent().getConfigStore();
		return Observable.create(new Observable.OnSubscribe<Void>()
		{
			@Override
			public void call(final Subscriber<? super Void> subscriber)
			{
				try
				{
					synchronized (installManager)
					{
						installManager.install(application, new PackageDescriptor(new JSONObject(bundle.getString("package"))), application.getComponent().getPhpServer(), callback);
					}

					subscriber.onCompleted();
				}
				catch (Throwable t)
				{
					subscriber.onError(t);
				}
			}
		}).subscribeOn(rx.schedulers.Schedulers.io());
	}
}
