/*
 * Copies a tree of app assets into a directory and fills {$key} placeholders in text files.
 * copyAssets walks the asset tree twice through copyAssetDirectory. The first pass creates
 * directories and checks for existing target files. The second pass copies the contents, so a
 * conflict throws before any file content is written. An asset entry that lists children is
 * treated as a directory, and any other entry as a file.
 */
package com.raldanex.ovoweb.phpHost.service.server.install;

import android.content.Context;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.ResourceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Set;

public class AssetInstaller
{
	/**
	 * When checkOnly is set, this pass only checks. When keepExisting is set, existing files are
	 * allowed and kept; without it, any existing target file throws error_document_root_not_empty.
	 * A target that is not a directory is skipped silently.
	 */
	private void copyAssetDirectory(final File directory, final String assetPath, final Context context, final boolean checkOnly, final boolean keepExisting)
		throws ResourceException, IOException
	{
		if (!directory.isDirectory())
		{
			return;
		}

		if (!directory.canWrite())
		{
			throw new ResourceException(R.string.error_cannot_write_to_directory, directory.getAbsolutePath());
		}

		// A file path, or an empty asset directory, lists as empty. The loop below relies on that
		// to tell directories from files.
		final String[] names = context.getAssets().list(assetPath);

		for (final String name : names)
		{
			final String childPath = assetPath + File.separator + name;
			final File target = new File(directory + File.separator + name);

			if (context.getAssets().list(childPath).length > 0)
			{
				// Directories are created in both passes, and mkdirs is only tried when the target
				// is not already a directory.
				if (!target.isDirectory() && !target.mkdirs())
				{
					throw new ResourceException(R.string.error_cannot_create_directory);
				}

				copyAssetDirectory(target, childPath, context, checkOnly, keepExisting);
			}
			else
			{
				if (!keepExisting && target.exists())
				{
					throw new ResourceException(R.string.error_document_root_not_empty);
				}

				// The first pass only checks, the second one copies
				if (checkOnly)
				{
					continue;
				}

				copyAsset(target, childPath, context);
			}
		}
	}

	public void copyAsset(final File target, final String assetPath, final Context context)
		throws IOException
	{
		// An existing file is never overwritten, so with keepExisting the second pass leaves it as
		// it is.
		if (target.isFile())
		{
			return;
		}

		final InputStream input = context.getAssets().open(assetPath);
		final FileOutputStream fileOutputStream = new FileOutputStream(target);
		final byte[] buffer = new byte[8192];

		while (true)
		{
			final int read = input.read(buffer);

			// Only -1 marks the end of the stream. A short read is written as it stands.
			if (read == -1)
			{
				break;
			}

			fileOutputStream.write(buffer, 0, read);
			fileOutputStream.flush();
		}

		input.close();
		fileOutputStream.close();
	}

	public void copyAssets(final File directory, final String assetPath, final Context context, final boolean keepExisting)
		throws ResourceException, IOException
	{
		copyAssetDirectory(directory, assetPath, context, true, keepExisting);
		copyAssetDirectory(directory, assetPath, context, false, keepExisting);
	}

	// Replaces every {$key} in the file with the value of the key
	public void fillTemplate(final File file, final HashMap<String, String> values)
	{
		BufferedReader bufferedReader = null;
		PrintWriter printWriter = null;

		try
		{
			bufferedReader = new BufferedReader(new FileReader(file));
			final StringBuilder text = new StringBuilder();
			final Set<String> keys = values.keySet();

			while (true)
			{
				final String line = bufferedReader.readLine();

				if (line == null)
				{
					break;
				}

				String filled = line;

				for (final String key : keys)
				{
					// The key goes into the regex unescaped, and the value is a replacement
					// string, so replaceAll interprets their special characters. Example: key port
					// with value 8080 turns {$port} into 8080.
					filled = filled.replaceAll("\\{\\$" + key + "\\}", values.get(key));
				}

				text.append(filled);
				// Every line gets a newline, so the rewritten file always ends with one, and \r\n
				// endings become \n.
				text.append("\n");
			}

			bufferedReader.close();
			// The file is opened for writing only after all of it has been read, because
			// FileWriter truncates it.
			printWriter = new PrintWriter(new FileWriter(file));
			// Cleared so the finally block does not close the reader a second time.
			bufferedReader = null;
			printWriter.write(text.toString());
		}
		catch (IOException ex)
		{
			// Read and write errors are ignored
		}
		finally
		{
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException ex2)
				{
				}
			}

			if (printWriter != null)
			{
				printWriter.close();
			}
		}
	}
}
