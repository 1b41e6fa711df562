package com.raldanex.ovoweb.phpHost.core.helpers;

import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;

/**
 * State of the installed server package.
 */
public interface InstallCallback {
	/**
	 * Loads the stored install state.
	 */
	void load();

	/**
	 * @return the installed package, or null when none is installed
	 */
	PackageDescriptor getResult();

	/**
	 * Called when the files of the installed package are about to be replaced.
	 */
	void onInstallStarted(PackageDescriptor descriptor);
}
