/*
 * Receives the number of edits that can currently be undone or redone.
 */
package com.raldanex.ovoweb.imageeditengine.freedrawview;

/**
 * Told how many edits can be undone or redone.
 */
public interface UndoCountListener {
    void onUndoCountChanged(int count);

    void onRedoCountChanged(int count);
}
