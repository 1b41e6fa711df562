/*
 * Base class for code waiting on a group of runtime permissions. addPending records the names it
 * waits for, and each later result removes one name. A grant posts onPermissionsGranted once no
 * names remain. A denial posts onPermissionDenied at once. An unknown name is passed to
 * onPermissionNotFound, which decides whether it counts as a grant or a denial. Callbacks are
 * posted to the main looper, and the boolean result tells PermissionManager that a final callback
 * was posted.
 */
package com.raldanex.ovoweb.permission;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionCallback {
    private static final String TAG = "PermissionCallback";
    /**
     * A set, so a permission that is requested twice is waited for only once.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper looper = Looper.getMainLooper();

    public abstract void onPermissionsGranted();

    public abstract void onPermissionDenied(String permission);

    protected final synchronized void addPending(String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }

    /**
     * Example: pending {CAMERA, RECORD_AUDIO}. A grant for CAMERA leaves {RECORD_AUDIO} and
     * returns false; a grant for RECORD_AUDIO empties the set, posts onPermissionsGranted and
     * returns true.
     */
    protected final synchronized boolean handlePermissionResult(final String permission, PermissionStatus status) {

        // Removed before the status is checked, so a denied or unknown name stops being pending
        // too.
        pendingPermissions.remove(permission);

        if (status == PermissionStatus.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionsGranted();
                    }
                });
                return true;
            }
        } else if (status == PermissionStatus.DENIED) {
            // A denial does not wait for the other pending names.
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });
            return true;
        } else if (status == PermissionStatus.NOT_FOUND) {
            // The default onPermissionNotFound returns true, so an unknown name counts like a
            // grant unless a subclass overrides it to return false.
            if (!onPermissionNotFound(permission)) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            } else if (pendingPermissions.isEmpty()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionsGranted();
                    }
                });
                return true;
            }
        }
        // False means this callback is still waiting for more results.
        return false;
    }

    /**
     * @param permission - The permission that was not found
     * @return true if you allow the request to continue or false to fail immediately
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        // Called while handlePermissionResult holds this object's lock.
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

}
