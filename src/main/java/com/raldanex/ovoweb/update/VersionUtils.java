package com.raldanex.ovoweb.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raldanex.ovoweb.update.model.VersionInfo;

/**
 * The installed version and the comparison of two versions.
 */
public class VersionUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /**
     * Android orders releases by version code; the name is only shown.
     */
    public static boolean isNewerVersion(VersionInfo current, VersionInfo latest) {
        return latest.getVersionCode() > current.getVersionCode();
    }
}
