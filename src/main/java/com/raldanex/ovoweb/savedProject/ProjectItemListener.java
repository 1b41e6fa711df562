/*
 * Receives a selected project entry, or an entry together with a view for an action.
 */
package com.raldanex.ovoweb.savedProject;

import android.view.View;

import com.raldanex.ovoweb.savedProject.model.PageEntry;

public interface ProjectItemListener {
    void onProjectSelected(PageEntry item);
    void onProjectAction(PageEntry item, View view);
}
