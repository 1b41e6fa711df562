/*
 * Keeps the installed package descriptor as JSON in the preferences and caches it in memory.
 * getResult loads the value lazily, once, and save and onInstallStarted update the store and the
 * cache together, all synchronized on the instance.
 */
package com.raldanex.ovoweb.phpHost.packages.settings;

import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.network.ApiClient;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed package, kept in the preferences under "package" as the descriptor's JSON.
 */
public class SettingsStore implements InstallCallback {
	private final AppPreferences preferences;
	private final BaseHostApplication application;
	private PackageDescriptor installed = null;
	private boolean loaded = false;

	public SettingsStore(ApiClient client, AppPreferences preferences, BaseHostApplication application) {
		this.preferences = preferences;
		this.application = application;
	}

	public synchronized void save(PackageDescriptor descriptor) throws JSONException {
		// toJson runs before anything is written, so a JSONException leaves both the stored value
		// and the cache unchanged.
		preferences.putString(application, "package", descriptor.toJson().toString());
		installed = descriptor;
		loaded = true;
	}

	@Override
	public synchronized void load() {
		String json = preferences.getString(application, "package");

		try {
			installed = json == null ? null : new PackageDescriptor(new JSONObject(json));
		} catch (JSONException e) {
			// Unreadable stored JSON is treated as no package installed.
			installed = null;
		}

		loaded = true;
	}

	@Override
	public synchronized PackageDescriptor getResult() {
		if (!loaded) load();
		return installed;
	}

	@Override
	public synchronized void onInstallStarted(PackageDescriptor descriptor) {
		// Clearing the cache and marking it loaded makes getResult return null from now until save
		// records the new package.
		preferences.putString(application, "package", null);
		installed = null;
		loaded = true;
	}
}
