/*
 * Module that fills in the bindings AppComponent exposes but AppModule does not: both named
 * PhpServer instances, the install manager and the main presenter.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class PlaceholderModule {
	@Provides
	@Named("php")
	@Singleton
	public PhpServer providePhpServer() {
		// Every provider here throws when called, so getting any of these objects through this
		// module fails with a RuntimeException.
		throw new RuntimeException("Not implemented");
	}

	@Provides
	@Named("database")
	@Singleton
	public PhpServer provideDatabaseServer() {
		throw new RuntimeException("Not implemented");
	}

	@Provides
	public PackageInstallManager provideServerController() {
		throw new RuntimeException("Not implemented");
	}

	@Provides
	public ActivityPresenter provideMainPresenter() {
		throw new RuntimeException("Not implemented");
	}
}
