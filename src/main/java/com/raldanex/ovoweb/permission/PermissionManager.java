/*
 * Process-wide singleton that asks Android for runtime permissions and routes the answers to
 * PermissionCallback objects. On creation it reads the permission names from the constants of
 * Manifest.permission by reflection; names outside that set are reported as NOT_FOUND.
 * requestPermissions registers the callback and reports permissions that are already decided
 * straight away. It then sends the rest to the system in one request. The host activity must pass
 * the result to notifyPermissionsChange, which gives each answer to every registered callback.
 * Callbacks are held weakly, and a callback is dropped once it has finished or been
 * garbage-collected.
 */
package com.raldanex.ovoweb.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionManager {

    private static final String TAG = "PermissionManager";
    private static PermissionManager instance;

    /**
     * Names in a system request that is still open; a second caller asking for one of them waits
     * on that request instead of starting another.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private final Set<String> knownPermissions = new HashSet<>(1);

    /**
     * Weak references, so registering here does not keep a callback alive; cleared references are
     * pruned in removeCallback and notifyPermissionsChange.
     */
    private final List<WeakReference<PermissionCallback>> callbacks = new ArrayList<>(1);

    private PermissionManager() {
        loadManifestPermissions();
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private synchronized void removeCallback(PermissionCallback callback) {
        for (Iterator<WeakReference<PermissionCallback>> it = callbacks.iterator(); it.hasNext(); ) {
            WeakReference<PermissionCallback> reference = it.next();
            // Removes the given callback and also any reference already cleared by the garbage
            // collector.
            if (reference.get() == null || reference.get() == callback) {
                it.remove();
            }
        }
    }

    private synchronized void addCallback(String[] permissions, PermissionCallback callback) {
        if (callback == null) return;
        // The callback learns its full set of pending names before any result can reach it.
        callback.addPending(permissions);
        callbacks.add(new WeakReference<>(callback));
    }

    @SuppressWarnings("ConstantConditions")
    private synchronized void loadManifestPermissions() {
        for (Field field : Manifest.permission.class.getFields()) {
            String permission = null;
            try {
                // For a static field, Field.get ignores its argument, so the empty string is only
                // a placeholder.
                permission = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.e(TAG, "Could not access field", e);
            }
            knownPermissions.add(permission);
        }
    }

    /**
     * Below Android M, permissions are granted at install, so each one's current state is reported
     * directly and no request is made.
     */
    private void dispatchPermissionResults(Activity act, String[] permissions, PermissionCallback permissionCallback) {

        for (String permission : permissions) {
            if (permissionCallback == null) {
                continue;
            }

            PermissionStatus permissionStatus = PermissionStatus.NOT_FOUND;

            if (knownPermissions.contains(permission)) {

                permissionStatus = ActivityCompat.checkSelfPermission(act, permission)
                        != PackageManager.PERMISSION_GRANTED ? PermissionStatus.DENIED : PermissionStatus.GRANTED;
            }
            permissionCallback.handlePermissionResult(permission, permissionStatus);
        }
    }

    /**
     * Sorts each name three ways: an unknown name is reported as NOT_FOUND, a known name already
     * granted is reported as GRANTED, and a known name not granted goes into the returned list. A
     * name already in an open request is left out of the list, but the callback keeps waiting for
     * its result.
     */
    private List<String> collectPermissionsToRequest(Activity act, String[] permissions, PermissionCallback callback) {
        List<String> permissionsToRequest = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            PermissionStatus permissionStatus;
            if (!knownPermissions.contains(permission)) {
                if (callback == null) continue;
                permissionStatus = PermissionStatus.NOT_FOUND;
            } else if (ActivityCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                if (!pendingPermissions.contains(permission)) {
                    permissionsToRequest.add(permission);
                }
                continue;
            } else if (callback == null) {
                continue;
            } else {
                permissionStatus = PermissionStatus.GRANTED;
            }
            callback.handlePermissionResult(permission, permissionStatus);
        }
        return permissionsToRequest;
    }

    public synchronized void requestPermissions(Activity act, String[] permissions, PermissionCallback callback) {

        // Returns before registering, so a null activity leaves no callback behind.
        if (act == null) return;

        addCallback(permissions, callback);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dispatchPermissionResults(act, permissions, callback);
            return;
        }

        List<String> permissionsToRequest = collectPermissionsToRequest(act, permissions, callback);

        // Nothing left to ask for means every answer has already gone to the callback, so it is
        // unregistered.
        if (permissionsToRequest.isEmpty()) {
            removeCallback(callback);
        } else {
            String[] request = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            pendingPermissions.addAll(permissionsToRequest);
            // The request code is always 1, and notifyPermissionsChange does not check it.
            ActivityCompat.requestPermissions(act, request, 1);
        }

    }

    /**
     * The result path: the host activity hands each onRequestPermissionsResult in here, and every
     * waiting callback gets its permission's outcome. A callback that has been told is dropped.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Stops at the shorter array; any result other than PERMISSION_GRANTED counts as DENIED.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            pendingPermissions.remove(permissions[i]);
            PermissionStatus status = results[i] == PackageManager.PERMISSION_GRANTED ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
            for (Iterator<WeakReference<PermissionCallback>> it = callbacks.iterator(); it.hasNext(); ) {
                PermissionCallback callback = it.next().get();
                // A callback is removed when its referent is gone or when it reports that its
                // final callback was posted.
                if (callback == null || callback.handlePermissionResult(permissions[i], status)) {
                    it.remove();
                }
            }
        }
    }
}
