/*
 * Installs the server packages. install stops the PHP server and waits for it to stop. It then
 * copies three bundled archives from the assets into the external cache and deletes the old files
 * below the files directory, keeping .sqlite files. Next it extracts the 7z archives, and the
 * temporary archives are deleted whatever the outcome. Progress goes out as broadcasts carrying a
 * state and a fraction: 1 while copying, 2 while deleting, 3 and 4 for the PHP and database
 * archives, and 5 for the WordPress archive and the end.
 */
package com.raldanex.ovoweb.phpHost.service.server.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.raldanex.ovoweb.phpHost.ResourceException;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.FileChecksums;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class PackageInstallManager
{
	/**
	 * Used to write serverStarted and cmsTheme during an install.
	 */
	protected final AppPreferences preferences;

	@Inject
	public PackageInstallManager(final AppPreferences preferences)
	{
		super();
		this.preferences = preferences;
	}

	private void sendProgress(final Context context, final int state, final float progress)
	{
		// Receivers read the state and progress extras from this broadcast.
		Intent intent = new Intent(PhpHostActivity.getProgressAction(context));
		intent.putExtra("state", state);
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}

	/**
	 * Progress stays at or below 0.99 until the archive closes and 1.0 is sent. With 50 entries,
	 * the 10th entry reports 0.99 * 10 / 50 = 0.198. An empty archive skips the loop, so
	 * entryCount is never used as a zero divisor.
	 */
	private void extractArchive(final Context context, final int state, final File archiveFile, final File targetDirectory)
			throws Exception
	{
		SevenZFile archive = null;

		try
		{
			// The first pass only counts the entries for the progress
			archive = new SevenZFile(archiveFile);
			int entryCount = 0;

			while (archive.getNextEntry() != null)
			{
				++entryCount;
			}

			// The archive is reopened because counting used up its entries.
			archive.close();
			archive = new SevenZFile(archiveFile);
			int extracted = 0;

			while (true)
			{
				final SevenZArchiveEntry entry = archive.getNextEntry();

				if (entry == null)
				{
					break;
				}

				if (entry.isDirectory())
				{
					final File directory = resolveEntry(targetDirectory, entry.getName());

					if (!directory.isDirectory() && !directory.mkdirs())
					{
						throw new IOException("Cannot create directory: " + directory.getAbsolutePath());
					}
				}
				else
				{
					extractEntry(targetDirectory, entry.getName(), archive);
				}

				++extracted;
				sendProgress(context, state, 0.99f * (extracted / (float)entryCount));
			}
		}
		catch (Throwable t)
		{
			// On failure the archive is closed before the rethrow, and the success path closes it
			// below.
			if (archive != null)
			{
				archive.close();
			}

			throw t;
		}

		archive.close();
		sendProgress(context, state, 1.0f);
	}

	private void copyBundledPackages(final Context context, final PackageDescriptor packageDescriptor, final File phpArchive, final File databaseArchive, final File wordpressArchive)
			throws Exception
	{
		// State 1 covers the asset copy, and each of the three archives adds about a third.
		sendProgress(context, 1, 0.0f);
		InputStream inputStream = null;

		try
		{
			final AssetManager assets = context.getAssets();
			inputStream = assets.open("packages/php");
			org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, phpArchive);
			sendProgress(context, 1, 0.33f);
			inputStream = assets.open("packages/database");
			org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, databaseArchive);
			sendProgress(context, 1, 0.66f);
			inputStream = assets.open("packages/wordpress");
			org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, wordpressArchive);
			sendProgress(context, 1, 0.99f);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		// Only the PHP archive is compared, and only when the descriptor gives a checksum. A
		// mismatch throws before any old file is deleted.
		if (packageDescriptor.checksum != null && !packageDescriptor.checksum.equals(FileChecksums.compute(phpArchive)))
		{
			throw new Exception("Downloaded file was corrupted: " + packageDescriptor.name);
		}

		sendProgress(context, 1, 1.0f);
	}

	// Stops the server and blocks until it reports that it is no longer running
	private void stopServerAndWait(final Context context, final PhpServer phpServer)
	{
		// Counted down by a status broadcast that reports not running and carries no errorLine.
		final CountDownLatch stopped = new CountDownLatch(1);
		final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(final Context context, final Intent intent)
			{
				if (intent.getAction() != null && intent.getAction().equals(PhpHostActivity.getStatusAction(context)))
				{
					final Bundle extras = intent.getExtras();

					if (extras != null && !extras.containsKey("errorLine") && !extras.getBoolean("running"))
					{
						stopped.countDown();
					}
				}
			}
		};

		// The receiver is registered before the stop call, so a status broadcast sent during stop
		// is not missed.
		context.registerReceiver(receiver, new IntentFilter(PhpHostActivity.getStatusAction(context)));
		preferences.putBoolean(context, "serverStarted", false);
		phpServer.stop(null);

		try
		{
			// The wait has no timeout, so the install thread waits for such a broadcast. An
			// interrupt ends the wait early and the install continues.
			stopped.await();
		}
		catch (InterruptedException ex)
		{
		}

		context.unregisterReceiver(receiver);
	}

	private void installPackages(final Context context, final File filesDir, final File... archives)
			throws Exception
	{
		sendProgress(context, 3, 0.0f);
		File targetDirectory = filesDir;

		for (final File archive : archives)
		{
			// State 5 applies to any archive not named tmp_install or db_tmp_install.
			int state = 5;

			switch (archive.getName())
			{
				case "tmp_install":
				{
					state = 3;
					break;
				}

				case "db_tmp_install":
				{
					state = 4;
					break;
				}

				default:
				{
					// targetDirectory stays changed for any later archive, so the WordPress
					// archive must be passed last, as install does.
					targetDirectory = new File(context.getExternalCacheDir(), "WordPress");
					preferences.putString(context, "cmsTheme", targetDirectory.getAbsolutePath());
					break;
				}
			}
			extractArchive(context, state, archive, targetDirectory);
		}

		// onBeforeInstall does nothing here; a subclass can override it. It runs after every
		// archive is extracted.
		onBeforeInstall(context);
		sendProgress(context, 5, 1.0f);
	}

	// Deletes all files below the directory except SQLite databases
	private void deleteDirectory(final File directory)
			throws Exception
	{
		// listFiles gives null for a non-directory or on an I/O error, and that counts as nothing
		// to delete.
		final File[] children = directory.listFiles();

		if (children != null)
		{
			for (final File child : children)
			{
				// Directories themselves are kept and only their files are removed.
				if (child.isDirectory())
				{
					deleteDirectory(child);
				}
				else if (!org.apache.commons.io.FilenameUtils.isExtension(child.getAbsolutePath(), "sqlite"))
				{
					if (!child.delete())
					{
						throw new Exception("Cannot uninstall file: " + child);
					}
				}
			}
		}
	}

	private File resolveEntry(final File base, final String name)
			throws IOException
	{
		// Canonical paths resolve .. and symlinks. Example: base /data/files with name ../x gives
		// /data/x, which neither equals the base nor starts with /data/files/, so it throws. The
		// separator check also rejects /data/files2.
		final File target = new File(base, name);
		final String basePath = base.getCanonicalPath();
		final String targetPath = target.getCanonicalPath();

		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
		{
			throw new IOException("Archive entry is outside the target directory: " + name);
		}

		return target;
	}

	private void extractEntry(final File directory, final String name, final SevenZFile archive)
			throws Exception
	{
		final File target = resolveEntry(directory, name);
		FileOutputStream fileOutputStream = null;

		try
		{
			fileOutputStream = new FileOutputStream(target);
			final byte[] buffer = new byte[4096];

			while (true)
			{
				final int read = archive.read(buffer);

				// The read returns -1 at the end of the current entry, and 0 is treated as the end
				// too.
				if (read <= 0)
				{
					break;
				}

				fileOutputStream.write(buffer, 0, read);
			}

			// Files outside the WordPress directory have to be executable
			if (!directory.getName().equalsIgnoreCase("WordPress"))
			{
				if (!target.isFile() || (!target.canExecute() && !target.setExecutable(true)))
				{
					throw new Exception("Cannot set file permissions: " + target.getAbsolutePath());
				}
			}
		}
		finally
		{
			if (fileOutputStream != null)
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	protected void onBeforeInstall(final Context context)
			throws ResourceException, IOException
	{
	}

	/**
	 * InstallBackgroundTask calls this package-private method while holding this object's lock.
	 */
	void install(final Context context, final PackageDescriptor packageDescriptor, final PhpServer phpServer, final InstallCallback installCallback)
			throws Exception
	{
		final File phpArchive = new File(context.getExternalCacheDir(), "tmp_install");
		final File databaseArchive = new File(context.getExternalCacheDir(), "db_tmp_install");
		final File wordpressArchive = new File(context.getExternalCacheDir(), "wp_tmp_install");
		final File filesDir = context.getFilesDir();

		try
		{
			stopServerAndWait(context, phpServer);
			copyBundledPackages(context, packageDescriptor, phpArchive, databaseArchive, wordpressArchive);
			sendProgress(context, 2, 0.0f);
			// Called after the archives are copied and checked, just before the old files are
			// deleted.
			installCallback.onInstallStarted(null);
			deleteDirectory(filesDir);
			sendProgress(context, 2, 1.0f);
			installPackages(context, filesDir, phpArchive, databaseArchive, wordpressArchive);
		}
		finally
		{
			// Runs on success and on failure, so no temporary archive is left in the cache.
			if (phpArchive.isFile())
			{
				phpArchive.delete();
			}

			if (databaseArchive.isFile())
			{
				databaseArchive.delete();
			}

			if (wordpressArchive.isFile())
			{
				wordpressArchive.delete();
			}
		}
	}
}
