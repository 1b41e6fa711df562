/*
 * Extends PackageInstallManager with a pre-install step that makes sure the document and database
 * folders exist, and fails the install with a ResourceException when one cannot be made.
 */
package com.raldanex.ovoweb.phpHost.host.php.control;

import android.content.Context;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.ResourceException;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.install.PackageInstallManager;

import java.io.File;

/**
 * The package installer of this host: after the archives are unpacked it makes the folders the
 * servers need.
 */
public class ServerController extends PackageInstallManager {
	private final PathResolver paths;

	public ServerController(PhpServer php, PhpServer mysql, PathResolver paths, InstallCallback configStore, AppPreferences preferences) {
		super(preferences);
		this.paths = paths;
	}

	@Override
	protected void onBeforeInstall(Context context) throws ResourceException {
		for (File directory : new File[]{paths.getDocumentRoot(context), paths.getDatabaseRoot(context)}) {
			// An existing folder passes and a missing one is created with its parents. A path
			// taken by a regular file fails, because isDirectory and mkdirs are both false for it.
			if (!directory.isDirectory() && !directory.mkdirs()) {
				throw new ResourceException(R.string.error_cannot_create_directory);
			}
		}
	}
}
