/*
 * Dagger singleton component that assembles the AppModule and PlaceholderModule bindings. It
 * exposes the php and database servers, install manager, settings store, presenter and intent
 * handler, and injects members into the autostart service, notification service and server tasks.
 * The @Named qualifiers here must match those on the providers, because both servers share the
 * PhpServer type.
 */
package com.raldanex.ovoweb.phpHost.app;

import com.raldanex.ovoweb.phpHost.activity.external.IntentHandler;
import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.service.AutoStart;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotificationService;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ServerTask;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, PlaceholderModule.class})
public interface AppComponent {
	@Named("php")
	PhpServer phpServer();

	@Named("database")
	PhpServer databaseServer();

	void inject(AutoStart service);

	void inject(ServerNotificationService service);

	void inject(ServerTask task);

	PackageInstallManager serverController();

	SettingsStore settingsStore();

	ActivityPresenter mainPresenter();

	IntentHandler intentHandler();
}
