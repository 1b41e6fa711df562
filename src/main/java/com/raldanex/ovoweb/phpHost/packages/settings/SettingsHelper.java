/*
 * Stores the BaseHostApplication passed to its constructor in a final field and has no other
 * behavior.
 */
package com.raldanex.ovoweb.phpHost.packages.settings;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;

/**
 * Holds the application for the package settings.
 */
public class SettingsHelper {
	private final BaseHostApplication application;

	public SettingsHelper(BaseHostApplication application) {
		this.application = application;
	}
}
