/*
 * Reads the server folders from the preferences on every call, so a changed setting applies on the
 * next lookup; cmsTheme takes precedence over cmsRoot.
 */
package com.raldanex.ovoweb.phpHost.host.php.control;

import android.content.Context;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import java.io.File;

import javax.inject.Inject;

/**
 * Where the servers keep their files: the web site is the installed one ("cmsTheme") or else
 * "cmsRoot"; the database files are in "databaseRoot".
 */
public class PathResolver {
	private final AppPreferences preferences;

	@Inject
	public PathResolver(AppPreferences preferences) {
		this.preferences = preferences;
	}

	public File getDocumentRoot(Context context) {
		String root = preferences.getString(context, "cmsTheme");
		return new File(root != null ? root : preferences.getString(context, "cmsRoot"));
	}

	public File getDatabaseRoot(Context context) {
		// Expects databaseRoot to be set, because File rejects a null path with
		// NullPointerException.
		return new File(preferences.getString(context, "databaseRoot"));
	}
}
