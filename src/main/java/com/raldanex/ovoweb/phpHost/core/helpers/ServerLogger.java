/*
 * Appends server output to a text log stored in the preferences, joining chunks with newlines and
 * keeping only the newest characters.
 */
package com.raldanex.ovoweb.phpHost.core.helpers;

import android.content.Context;

import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Output of the server processes, kept in the preferences under "log" (its last 16 000 characters).
 */
@Singleton
public class ServerLogger {
	private static final int MAX_LENGTH = 16000;
	private final AppPreferences preferences;

	@Inject
	public ServerLogger(AppPreferences preferences) {
		this.preferences = preferences;
	}

	public synchronized void append(Context context, String lines) {
		CharSequence log = getLog(context);
		String text = log.length() == 0 ? lines : log + "\n" + lines;

		// Example: a 15 990-character log plus a newline plus 20 characters is 16 011 long, so the
		// first 11 characters go; the cut may split a line.
		preferences.putString(context, "log", text.substring(Math.max(0, text.length() - MAX_LENGTH)));
	}

	public synchronized void clear(Context context) {
		preferences.putString(context, "log", "");
	}

	public CharSequence getLog(Context context) {
		String log = preferences.getString(context, "log");

		return log == null ? "" : log;
	}
}
