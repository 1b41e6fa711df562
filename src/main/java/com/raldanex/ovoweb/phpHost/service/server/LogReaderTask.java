package com.raldanex.ovoweb.phpHost.service.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogReaderTask extends AsyncTask
{
	private PhpServer server = null;
	private OutputListener outputListener = null;

	public LogReaderTask(PhpServer phpServer, OutputListener outputListener)
	{
		super();
		server = phpServer;
		this.outputListener = outputListener;
	}

	/**
	 * Only streams[0] is read, with the platform default charset, until it ends or a read fails.
	 */
	protected Void readLines(final InputStream... streams)
	{
		final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(streams[0]));
		final ArrayList<String> lines = new ArrayList<>();

		while (true)
		{
			String line = null;

			try
			{
				line = bufferedReader.readLine();
			}
			catch (IOException ex)
			{
			}

			// End of the stream or a read error ends the loop
			if (line == null)
			{
				break;
			}

			lines.clear();
			lines.add(line);

			// Collects the lines that are already available into one chunk
			try
			{
				while (bufferedReader.ready())
				{
					line = bufferedReader.readLine();

					if (line == null)
					{
						break;
					}

					lines.add(line);
				}
			}
			catch (IOException ex)
			{
			}

			try
			{
				// Each chunk waits 250 ms, which caps output at four onOutput calls per second and
				// lets more lines gather for the next chunk.
				Thread.sleep(250L);
			}
			catch (InterruptedException ex)
			{
			}

			// Runs on the background thread, so the listener must not touch views directly.
			outputListener.onOutput(TextUtils.join("\n", lines));
		}

		// Only an end of output on a task that was not cancelled stops the server.
		if (!isCancelled())
		{
			server.stop(null);
		}

		return null;
	}

	@Override
	protected Object doInBackground(final Object[] array)
	{
		return readLines((InputStream[])array);
	}
}
