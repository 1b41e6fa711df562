/*
 * Lists what the graph exposes: two PhpServer instances told apart only by method name, the
 * installer, the install state, the presenter and the intent handler. Its inject methods fill the
 * injected fields of objects built outside the graph.
 */
package com.raldanex.ovoweb.phpHost.injection.component;

import com.raldanex.ovoweb.phpHost.activity.external.IntentHandler;
import com.raldanex.ovoweb.phpHost.activity.main.ActivityPresenter;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.service.AutoStart;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotificationService;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ServerTask;

/**
 * What the application and its parts read from the dependency graph.
 */
public interface ServerComponent {
	PhpServer getPhpServer();

	/**
	 * Has the same type as getPhpServer, so callers must choose the method by name to get the
	 * database server.
	 */
	PhpServer getDatabaseServer();

	void injectAutoStart(AutoStart autostart);

	void injectServerNotification(ServerNotificationService serverNotification);

	void injectServerTask(ServerTask serverTask);

	PackageInstallManager getServerController();

	InstallCallback getConfigStore();

	ActivityPresenter getMainPresenter();

	IntentHandler getIntentHandler();
}
