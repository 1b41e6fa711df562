/*
 * Holds one saved page's name, url, path and time, and orders entries by that time, oldest first,
 * through compareTo. timeAgo turns the stored time into a relative phrase by comparing it with the
 * current clock.
 */
package com.raldanex.ovoweb.savedProject.model;

import com.raldanex.ovoweb.savedProject.adapter.SortedListAdapter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * but a PageEntry.
 */
public class PageEntry implements SortedListAdapter.Item, Serializable, Comparable {

	private String name;
	private String url;
	private String path;
	private long time;

	/**
	 * Compares the values rather than subtracting them, so large time gaps cannot overflow an int.
	 */
	public int compareByTime(PageEntry other) {
		if ( this.getTime() < other.getTime() ) {
			return -1;
		} else if ( this.getTime() > other.getTime() ) {
			return 1;
		}

		return 0;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int compareTo(Object another) {
		return compareByTime((PageEntry) another);
	}

	public String getUrl() {
		return url;
	}

	public String timeAgo() {
		String message = "";

		Calendar utcTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		long diff = utcTime.getTimeInMillis() - time;
		boolean future = false;

		if ( diff < 0 ) {
			future = true;
		}

		diff = Math.abs(diff);

		// Each unit truncates the same gap, and the first nonzero one from days down wins: a
		// 90,000 ms gap gives days 0, hours 0, minutes 1, so "1 minute(s) ago".
		long seconds = diff / 1000;
		long minutes = diff / 60000;
		long hours = diff / 3600000;
		long days = diff / 86400000;

		if ( days > 0 ) {
			if ( future ) {
				message = days + " day(s) from now ";
			} else {
				message = days + " day(s) ago";
			}
		} else if ( hours > 0 ) {
			if ( future ) {
				message = hours + " hour(s) from now ";
			} else {
				message = hours + " hour(s) ago";
			}
		} else if ( minutes > 0 ) {
			if ( future ) {
				message = minutes + " minute(s) from now ";
			} else {
				message = minutes + " minute(s) ago";
			}
		} else if ( seconds > 0 ) {
			if ( future ) {
				message = seconds + " second(s) from now ";
			} else {
				message = seconds + " second(s) ago";
			}
		} else if ( seconds == 0 ) {
			message = "just now";
		}
		return message;
	}
}
