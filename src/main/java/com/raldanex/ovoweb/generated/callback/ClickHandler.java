package com.raldanex.ovoweb.generated.callback;

import android.view.View;

/**
 * Click listener of the binding classes: forwards each click with the id it was built with.
 */
public final class ClickHandler implements View.OnClickListener {

    private final ClickCallback callback;
    private final int callbackId;

    public ClickHandler(ClickCallback callback, int callbackId) {
        this.callback = callback;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(callbackId, view);
    }

    public interface ClickCallback {
        void onClick(int callbackId, View view);
    }
}
