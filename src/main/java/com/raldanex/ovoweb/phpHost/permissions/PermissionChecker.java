/*
 * Holds a lock-guarded callback and granted flag, which reset clears together, and checks single
 * runtime permissions through ContextCompat.
 */
package com.raldanex.ovoweb.phpHost.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import rx.Subscriber;

import javax.inject.Inject;

/**
 * Проверка разрешений
 */
public class PermissionChecker {
  private final Object lock = new Object();
  private Subscriber<? super Void> callback = null;
  private boolean granted = false;

  @Inject
  public PermissionChecker() {
  }

  public void reset() {
    // Both fields are cleared while holding the lock, so code that also locks on it never sees one
    // cleared without the other.
    synchronized (lock) {
      callback = null;
      granted = false;
    }
  }

  public boolean hasPermission(Context context, String permission) {
    // A null context returns false without calling ContextCompat.
    return context != null && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }
}
