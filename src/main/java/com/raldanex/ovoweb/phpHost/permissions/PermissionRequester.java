/*
 * Delivers a boolean permission result to a waiting Rx subscriber only while an Activity is
 * attached. If none is attached, the result is parked, and attach replays it. cancel drops the
 * subscriber and resets the checker.
 */
package com.raldanex.ovoweb.phpHost.permissions;

import android.app.Activity;

import rx.Subscriber;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class PermissionRequester {

    /**
     * Starts as an empty weak reference, so get() returns null and the field itself is never null.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private String permission = null;

    private Subscriber<? super Boolean> emitter = null;
    private Boolean pendingResult = null;

    private void deliver(boolean result) {
        // With no live activity the result is parked; a second parked result overwrites the first,
        // so only the latest is replayed.
        if (activityRef.get() == null) {
            pendingResult = result;
            return;
        }
        // Emits one value, completes, then drops the subscriber.
        emitter.onNext(result);
        emitter.onCompleted();
        emitter = null;
    }

    @Inject
    public PermissionRequester() {
    }

    @Inject protected PermissionChecker checker;

    public void cancel() {
        emitter = null;
        checker.reset();
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // The pending value is cleared before delivery; if attach was given null, deliver parks it
        // again instead of emitting.
        if (pendingResult != null) {
            final boolean result = pendingResult;
            pendingResult = null;
            deliver(result);
        }
    }

    public void detach() {
        // After detaching, deliver parks results until the next attach.
        activityRef = new WeakReference<Activity>(null);
    }

}
