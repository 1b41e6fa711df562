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
	 * When b is set, this pass only checks. When b2 is set, existing files are allowed and kept;
	 * without it, any existing target file throws error_document_root_not_empty. A target that is
	 * not a directory is skipped silently.
	 */
	private void copyAssetDirectory(final File file, final String s, final Context context, final boolean b, final boolean b2)
		throws ResourceException, IOException
	{
		if (!file.isDirectory())
		{
			return;
		}

		if (!file.canWrite())
		{
			throw new ResourceException(R.string.error_cannot_write_to_directory, file.getAbsolutePath());
		}

		final String[] list = context.getAssets().list(s);

		for (int length = list.length, i = 0; i < length; i++)
		{
			final String string = list[i];
			final String string2 = s + File.separator + string;
			final File file2 = new File(file + File.separator + string);

			// An asset path with entries below it is treated as a directory.
			if (context.getAssets().list(string2).length > 0)
			{
				if (!file2.isDirectory() && !file2.mkdirs())
				{
					throw new ResourceException(R.string.error_cannot_create_directory);
				}

				copyAssetDirectory(file2, string2, context, b, b2);
			}
			else
			{
				if (!b2 && file2.exists())
				{
					throw new ResourceException(R.string.error_document_root_not_empty);
				}

				// The first pass only checks, the second one copies
				if (b)
				{
					continue;
				}

				copyAsset(file2, string2, context);
			}
		}
	}

	public void copyAsset(final File file, final String s, final Context context)
		throws IOException
	{
		// An existing file is kept as it is, not overwritten.
		if (file.isFile())
		{
			return;
		}

		final InputStream open = context.getAssets().open(s);
		final FileOutputStream fileOutputStream = new FileOutputStream(file);
		final byte[] b = new byte[8192];

		while (true)
		{
			final int read = open.read(b);

			if (read == -1)
			{
				break;
			}

			fileOutputStream.write(b, 0, read);
			fileOutputStream.flush();
		}

		open.close();
		fileOutputStream.close();
	}

	/**
	 * The checking pass runs first, so a conflict at this level is reported before any of this
	 * level's files is written.
	 */
	public void copyAssets(final File file, final String s, final Context context, final boolean b)
		throws ResourceException, IOException
	{
		copyAssetDirectory(file, s, context, true, b);
		copyAssetDirectory(file, s, context, false, b);
	}

	// Replaces every {$key} in the file with the value of the key
	public void fillTemplate(final File file, final HashMap<String, String> hashMap)
	{
		BufferedReader bufferedReader = null;
		PrintWriter printWriter = null;

		try
		{
			bufferedReader = new BufferedReader(new FileReader(file));
			final StringBuilder sb = new StringBuilder();
			final Set<String> keySet = hashMap.keySet();

			while (true)
			{
				final String line = bufferedReader.readLine();

				if (line == null)
				{
					break;
				}

				String s = line;

				for (final String s2 : keySet)
				{
					// Keys go into a regular expression and values are replacement strings, so '$'
					// or '\' in a value is interpreted by replaceAll. For key "port" and value
					// "8080", "{$port}" becomes "8080".
					s = s.replaceAll("\\{\\$" + s2 + "\\}", hashMap.get(s2));
				}

				sb.append(s);
				// Every line is written back with "\n", so CRLF endings become LF and the last
				// line always ends with a newline.
				sb.append("\n");
			}

			bufferedReader.close();
			// The whole file is read and its reader closed first, because FileWriter truncates the
			// file when it opens it.
			printWriter = new PrintWriter(new FileWriter(file));
			// Cleared so the finally block does not close it a second time.
			bufferedReader = null;
			printWriter.write(sb.toString());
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
