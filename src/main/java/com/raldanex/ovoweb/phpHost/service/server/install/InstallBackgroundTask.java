package com.raldanex.ovoweb.phpHost.service.server.install;

import android.content.Context;
import android.os.Bundle;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.packages.callback.InstallCallback;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundTask;

import d.e_2;
import d.k;

import org.json.JSONObject;

public class InstallBackgroundTask implements BackgroundTask
{
	@Override
	public e_2<Void> run(final Context context, final Bundle bundle)
	{
		final BaseHostApplication application = (BaseHostApplication)context.getApplicationContext();
		final PackageInstallManager installManager = application.getComponent().getPackageInstallManager();
		final InstallCallback callback = application.getComponent().getInstallCallback();
		return e_2.a(new e_2.a_2<Void>()
		{
			@Override
			public void a(final k<? super Void> subscriber)
			{
				try
				{
					// Tasks that share this manager install one at a time.
					synchronized (installManager)
					{
						installManager.install(application, new PackageDescriptor(new JSONObject(bundle.getString("package"))), application.getComponent().getPhpServer(), callback);
					}

					subscriber.a();
				}
				catch (Throwable t)
				{
					// Every failure, including a malformed "package" JSON string in the bundle, is
					// passed here instead of being thrown.
					subscriber.a(t);
				}
			}
		}).b(d.g.a_2.a());
	}
}
