/*
 * Lets one Listener handle many views: each instance keeps the callback id it was built with, and
 * onClick passes that id with the view so the listener can tell the sources apart.
 */
package com.raldanex.ovoweb.generated.callback;

import android.view.View;

/**
 * Click listener of the binding classes: forwards each click with the id it was built with.
 */
public final class OnClickListener implements View.OnClickListener {

    private final Listener listener;
    private final int callbackId;

    public OnClickListener(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnClick(callbackId, view);
    }

    public interface Listener {
        void _internalCallbackOnClick(int callbackId, View view);
    }
}
