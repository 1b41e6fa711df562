/*
 * Prepares a ProcessBuilder before a server runner starts: it sets the working folder, merges
 * stderr into stdout, and exports paths and network settings as environment variables read from
 * the preferences on each call.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import android.content.Context;

import com.raldanex.ovoweb.phpHost.host.php.control.PathResolver;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import java.util.Map;

import javax.inject.Inject;

/**
 * How a server's runner is started: in the files folder, with its output and errors in one stream,
 * and the settings in its environment.
 */
public class ProcessConfig {
	@Inject
	public ProcessConfig() {
	}

	public void configure(ProcessBuilder builder, Context context, AppPreferences preferences) {
		PathResolver paths = new PathResolver(preferences);
		Map<String, String> environment = builder.environment();

		builder.directory(context.getFilesDir()).redirectErrorStream(true);
		environment.put("HOME", context.getFilesDir().getAbsolutePath());
		environment.put("TMPDIR", context.getCacheDir().getAbsolutePath());
		// ProcessBuilder's environment map rejects null values with NullPointerException, so
		// address, port and database_port must be set before a start.
		environment.put("ADDRESS", preferences.getString(context, "address"));
		environment.put("PORT", preferences.getString(context, "port"));
		environment.put("DATABASE_PORT", preferences.getString(context, "database_port"));
		// This is the theme folder when cmsTheme is set, and cmsRoot otherwise.
		environment.put("DOCUMENT_ROOT", paths.getDocumentRoot(context).getAbsolutePath());
		environment.put("DATABASE_ROOT", paths.getDatabaseRoot(context).getAbsolutePath());
	}
}
