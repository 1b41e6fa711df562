/*
 * Screen contract used by the presenter: progress state, permission prompt, a numeric server
 * state, install status, lifecycle hooks, error text, a server list with a selected index, and
 * status text.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.model.ServerAddress;

import java.util.List;

public interface MainView {

    boolean isProgressShowing();

    void showPermissionPrompt(boolean visible, boolean automatically, final String title, final String message);

    void setServerState(int state);

    void showInstallStatus(final PackageInstaller state);

    void onResume();

    void onPause();

    CharSequence getErrors();

    void setErrors(CharSequence errors);

    /**
     * The presenter passes the index from ServerList.indexOf for the stored address.
     */
    void showServerList(List<ServerAddress> items, int selected);

    void setStatusText(final CharSequence status);
}
