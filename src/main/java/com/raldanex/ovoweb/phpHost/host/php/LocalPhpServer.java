/*
 * Runs the PHP web server as a PhpServer named "php" that reports its status and gets its process
 * from a ProcessLauncher. The startProcess hook launches the runner with a mode argument, and
 * onProcessStarted ties the child process to this process's shutdown.
 */
package com.raldanex.ovoweb.phpHost.host.php;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.mysql.ProcessLauncher;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotifier;

import java.io.File;
import java.io.IOException;

/**
 * The PHP web server, the one whose status the host screen and the notification show.
 */
public class LocalPhpServer extends PhpServer {
	private final ProcessLauncher processLauncher;

	public LocalPhpServer(ServerList serverList, ProcessConfig processConfig, AppPreferences preferences,
			ServerLogger serverLogger, BaseHostApplication application, ServerNotifier notifier) {
		super("php", application, serverList, preferences, serverLogger, processConfig, application.isMainProcess(), notifier);
		processLauncher = new ProcessLauncher(processConfig);
	}

	@Override
	protected Process startProcess(File runnerFile, String mode) throws IOException {
		// Throws IOException when the runner file is not executable, before any process starts.
		return processLauncher.launch(getName(), mode, runnerFile, application);
	}

	@Override
	protected void onProcessStarted(Process process) {
		// Registers one shutdown hook per started process, which destroys the process when this
		// JVM exits.
		processLauncher.watch(process, getName());
	}

	@Override
	protected boolean reportsStatus() {
		return true;
	}
}
