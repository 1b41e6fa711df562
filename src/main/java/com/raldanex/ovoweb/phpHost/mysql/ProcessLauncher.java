/*
 * Starts a server runner as a child process, with the mode as its only argument and the
 * environment that ProcessConfig sets up. Callers may then register a JVM shutdown hook that
 * destroys it.
 */
package com.raldanex.ovoweb.phpHost.mysql;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.ProcessConfig;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import java.io.File;
import java.io.IOException;

/**
 * Starts a server's runner as a child process and makes sure it ends with this process.
 */
public class ProcessLauncher {
	private final ProcessConfig config;

	public ProcessLauncher(ProcessConfig config) {
		this.config = config;
	}

	/**
	 * Runs the runner file with the mode as its argument.
	 */
	public Process launch(String name, String mode, File runnerFile, BaseHostApplication application) throws IOException {
		// Checked first, so a missing or non-executable runner gives a readable IOException naming
		// the server instead of a bare start failure.
		if (!runnerFile.canExecute()) {
			throw new IOException("Server " + name + " is not installed: " + runnerFile);
		}

		ProcessBuilder builder = new ProcessBuilder(runnerFile.getAbsolutePath(), mode);
		config.configure(builder, application, new AppPreferences());
		return builder.start();
	}

	/**
	 * Stops the child process when this process exits, so no server is left running without its app.
	 */
	public void watch(final Process process, String name) {
		// Each call adds its own hook thread, named after the server.
		Runtime.getRuntime().addShutdownHook(new Thread(name) {
			@Override
			public void run() {
				process.destroy();
			}
		});
	}
}
