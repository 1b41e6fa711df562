package com.raldanex.ovoweb.phpHost.install;

import android.app.Activity;

import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;

/**
 * Install progress and errors are reported through this view.
 */
public interface InstallListener {
	/**
	 * Show or updates install progress
	 */
	void onProgress(PackageDescriptor descriptor, int message, String... params);

	/**
	 * Show install error
	 */
	void onError(PackageDescriptor descriptor, Throwable t);

	/**
	 * @return Attached activity
	 */
	Activity getActivity();
}
