/*
 * Dagger module that supplies app-wide objects built around the application passed to its
 * constructor: an event bus, a settings store and helper, and an intent handler wired to both
 * servers.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.squareup.otto.Bus;
import com.raldanex.ovoweb.phpHost.activity.external.DefaultIntentHandler;
import com.raldanex.ovoweb.phpHost.activity.external.IntentHandler;
import com.raldanex.ovoweb.phpHost.network.ApiClient;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsHelper;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.permissions.PermissionChecker;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class AppModule {
	/**
	 * Kept for the providers that need a Context; both the settings store and the helper receive
	 * it.
	 */
	protected final BaseHostApplication application;

	public AppModule(BaseHostApplication application) {
		this.application = application;
	}

	//Third party helpers

	@Provides
	@Singleton
	public Bus provideBus() {
		return new Bus();
	}

	//Utilities

	@Provides
	public IntentHandler provideExternal(
			@Named("php") PhpServer phpServer,
			@Named("database") PhpServer databaseServer,
			AppPreferences preferences, PermissionChecker permissions,
			SettingsStore installCallback) {
		// This provider has no scope, so each request yields a new handler, while the servers and
		// store passed in keep their own singleton scope.
		return new DefaultIntentHandler(preferences, phpServer, databaseServer, permissions, installCallback);
	}

	@Provides
	@Singleton
	public SettingsStore provideSettingsStore(ApiClient client, AppPreferences preferences) {
		return new SettingsStore(client, preferences, application);
	}

	@Provides
	@Singleton
	public SettingsHelper provideHelper() {
		return new SettingsHelper(application);
	}
}
