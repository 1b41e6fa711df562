/*
 * PhotoEditorView calls hideToolbar when a text or sticker drag starts and showToolbar when it
 * ends.
 */
package com.raldanex.ovoweb.imageeditengine.views;

import android.view.View;

/**
 * Told when an item starts and stops being dragged, so the toolbar can make room for the delete
 * view.
 */
public interface PanelToggleListener {
    void hideToolbar(View view);

    void showToolbar(View view);
}
