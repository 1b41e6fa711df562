/*
 * An immutable record of a server package that round-trips through JSON.
 */
package com.raldanex.ovoweb.phpHost.packages;

import android.content.Context;

import com.raldanex.ovoweb.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server package: its id, version, size in bytes, name and MD5 checksum.
 */
public class PackageDescriptor {
	public final int id;
	public final String version;
	public final int size;
	public final String name;
	public final String checksum;

	public PackageDescriptor(int id, String version, int size, String name, String checksum) {
		this.id = id;
		this.version = version;
		this.size = size;
		this.name = name;
		this.checksum = checksum;
	}

	public PackageDescriptor(JSONObject json) throws JSONException {
		// A missing size becomes 0, a missing name becomes "", and a missing or JSON-null checksum
		// becomes null; a missing id or version throws JSONException.
		this(json.getInt("id"), json.getString("version"), json.optInt("size"), json.optString("name"),
				json.isNull("checksum") ? null : json.getString("checksum"));
	}

	public JSONObject toJson() throws JSONException {
		// JSONObject.put drops a key whose value is null, so a null name or checksum is left out
		// and reads back as "" or null.
		return new JSONObject().put("id", id).put("version", version).put("size", size).put("name", name)
				.put("checksum", checksum);
	}

	/**
	 * @return the name, or "PHP" and the version for a package without one
	 */
	public String getDisplayName(Context context) {
		return name == null || name.isEmpty() ? context.getString(R.string.package_php, version) : name;
	}
}
