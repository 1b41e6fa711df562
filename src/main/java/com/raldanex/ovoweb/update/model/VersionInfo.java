package com.raldanex.ovoweb.update.model;

/**
 * A release: its version name as shown to users and its version code.
 */
public class VersionInfo {

    private final String versionName;
    private final int versionCode;

    public VersionInfo(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
