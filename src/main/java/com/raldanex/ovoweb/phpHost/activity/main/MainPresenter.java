/*
 * Presenter for the main screen that ties the activity lifecycle to the PHP server's background
 * tasks. On attach it restores saved error text, shows the permission prompt, loads the install
 * state, fills in missing preferences and then either shows the install status or registers
 * broadcast receivers. The receivers are deferred to the next resume if the presenter is paused.
 * Server actions record a "serverStarted" preference and hand a ServerTask class to
 * BackgroundService. Status broadcasts update the view's state and text, and OperationResult
 * events posted on the otto bus appear as a snackbar while the presenter is resumed.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.OperationResult;
import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.core.helpers.InstallCallback;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerLogger;
import com.raldanex.ovoweb.phpHost.permissions.PermissionRequester;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundService;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ConnectServersTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ReloadPhpServerTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.RestartServersTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.ServerTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.StartServersTask;
import com.raldanex.ovoweb.phpHost.service.server.tasks.StopServersTask;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

public class MainPresenter implements ActivityPresenter {
    /**
     * Null before attach and after onDestroy; refreshErrors, refreshServerList, registerReceivers
     * and the status receiver check it before use.
     */
    private MainView view = null;
    /**
     * Holds the receivers added by registerReceivers; it is paused and resumed together with the
     * presenter and cleared in onDestroy.
     */
    private final ReceiverRegistry receiverRegistry = new ReceiverRegistry();

    @Inject protected PermissionRequester storageAccess;
    @Inject protected ServerList serverList;
    @Inject protected ServerLogger serverLogger;
    @Inject protected com.squareup.otto.Bus eventBus;
    @Inject protected AppPreferences preferences;
    @Inject protected InstallCallback serverInstaller;
    @Inject protected PackageInstaller installStatus;
    @Inject @Named("php") protected PhpServer phpServer;

    /**
     * When non-null, registerReceivers shows a failure prompt containing its message and registers
     * nothing.
     */
    private Throwable installError = null;

    /**
     * Set by startWhenVisible while paused, so the next resume runs registerReceivers once and
     * clears it.
     */
    private boolean pendingStart = false;
    private boolean paused = false;
    /**
     * Assigned in attach and used afterwards as the Context for preferences, strings, views and
     * service starts.
     */
    protected androidx.appcompat.app.AppCompatActivity activity = null;

    @Inject
    public MainPresenter() {
    }

    @Override
    public void saveState(Bundle instanceState) {
        // Only the view's error text is saved, under "errors", and only when a view is attached
        // and the text is non-null; attach reads the same key back.
        if (view != null) {
            final CharSequence errors = view.getErrors();

            if (errors != null) { instanceState.putCharSequence("errors", errors); }
        }
    }

    @Override
    public void attach(final androidx.appcompat.app.AppCompatActivity activity, Bundle instanceState, MainView view) {
        // The activity field is assigned inline, so it is set before the permission requester is
        // attached to it.
        this.view = view; this.storageAccess.attach(this.activity = activity);

        // restore logs at this point
        if (instanceState != null) {
            CharSequence errors = instanceState.getCharSequence("errors");

            // The value may be null when saveState stored nothing, and it is passed to the view
            // unchanged.
            view.setErrors(errors);
        }

        // Shown with visible true and automatically false, using the grant label and a message
        // built around the app title string.
        view.showPermissionPrompt(true, false, activity.getString(R.string.grant), activity.getString(R.string.permission_files_needed, activity.getString(R.string.title)));

        // Loads the installed package's state.
        serverInstaller.load();
        // Fills missing preferences before later steps read them, for example the "address" that
        // selectServer and refreshServerList compare against.
        setDefaultSettings(activity);

        // checkInstallation returns true when it displayed the install status instead, and in that
        // case startup stops here.
        if (!checkInstallation()) {
            startWhenVisible();
        }
    }

    @Override
    public void resume() {
        this.paused = false;
        if (this.view != null) {
            this.view.onResume();
        }

        // Paired with eventBus.unregister(this) in pause(), so each resume/pause cycle makes one call of
        // each.
        this.eventBus.register(this);
        // pause detached the permission requester, so it is attached again to the same activity.
        this.storageAccess.attach(activity);

        // The result is ignored here, so the install status may be shown again while the rest of
        // resume still runs.
        checkInstallation();

        // Performs a start that startWhenVisible deferred while the presenter was paused.
        if (pendingStart) {
            pendingStart = false;
            registerReceivers(activity);
        }

        this.receiverRegistry.resume(activity);
        // Every resume refreshes the server list (which can itself queue a start), queues
        // ReloadPhpServerTask for a status report and reloads the logged errors.
        this.refreshServerList();
        this.startStatusService();
        this.refreshErrors();
    }

    @Override
    public void pause() {
        this.paused = true;
        if (this.view != null) {
            this.view.onPause();
        }

        this.eventBus.unregister(this);
        this.storageAccess.detach();
        this.receiverRegistry.pause();
    }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() {
        // let's dispose the view
        if (view != null) {
            onStop();
            view = null;
        }

        this.receiverRegistry.unregisterAll();
        this.storageAccess.cancel();
    }

    @Override
    public boolean isLoading() {
        return view.isProgressShowing();
    }

    @Override
    public void selectServer(int position) {
        // StartServersTask is queued only when the picked item's address differs from the stored
        // one, so reselecting the current server does nothing.
        String activeAddress = this.loadAddress(activity);
        String itemAddress = this.serverList.get(position).address;

        if (!activeAddress.equals(itemAddress)) {
            this.saveAddress(activity, itemAddress);
            this.startPhpService();
        }
    }

    @Override
    public void startServer() {
        // The flag is written before the start task is queued.
        this.preferences.putBoolean(activity, "serverStarted", true);
        this.startPhpService();
    }

    @Override
    public void stopServer() {
        this.preferences.putBoolean(activity, "serverStarted", false);
        this.startBackgroundService(StopServersTask.class);
    }

    @Override
    public void onInstallFinished() {
        this.startWhenVisible();
    }

    @Override
    public void onServerStarted() {
        // The log is cleared first, so the refreshErrors call at the end shows only lines logged
        // after this point.
        this.serverLogger.clear(activity);
        this.preferences.putBoolean(activity, "serverStarted", true);
        this.startBackgroundService(ConnectServersTask.class);
        this.refreshErrors();
    }

    @Override
    public void onServerStopped() {
        this.preferences.putBoolean(activity, "serverStarted", false);
        // The flag is recorded as false, and then RestartServersTask is queued.
        this.startBackgroundService(RestartServersTask.class);
        this.refreshErrors();
    }

    @Override
    public void onServerError() {
        // State 0 is set only here; the status receiver sets 1 and 2.
        this.view.setServerState(0);
    }

    @Override
    public void onRetry() {
        this.startWhenVisible();
    }

    public void showInstallState() {
        view.showInstallStatus(installStatus);
    }

    // servers configuration
    private void saveAddress(Context context, String address) {
        this.preferences.putString(context, "address", address);
    }

    private void startBackgroundService(Class<? extends ServerTask> task) {
        // Each task is identified by its class, and the service is started with the activity's
        // application object.
        BackgroundService.start(activity.getApplication(), task);
    }

    private String loadAddress(Context context) {
        return this.preferences.getString(context, "address");
    }

    // returns true when the install state is shown instead of starting the servers
    private boolean checkInstallation() {
        // Startup may continue only when a result exists and no install is running, so a null
        // result or an install in progress both lead to the install status being shown.
        if (serverInstaller.getResult() != null && !installStatus.isInstalling()) return false;

        showInstallState();
        return true;
    }

    private void startWhenVisible() {
        if (paused) pendingStart = true;
        else registerReceivers(activity);
    }

    private void startPhpService() {
        this.startBackgroundService(StartServersTask.class);
    }

    private void startStatusService() {
        this.startBackgroundService(ReloadPhpServerTask.class);
    }

    private void refreshErrors() {
        if (this.view != null) this.view.setErrors(this.serverLogger.getLog(activity));
    }

    private void refreshServerList() {
        if (this.view != null) {
            // The boolean returned by refresh decides whether StartServersTask is queued after the
            // list is displayed.
            final boolean shouldStart = this.serverList.refresh();

            // The selected index is the position of the stored address within the refreshed items.
            this.view.showServerList(this.serverList.getItems(), this.serverList.indexOf(this.loadAddress(activity)));

            if (shouldStart) this.startPhpService();
        }
    }

    private void registerReceivers(final Context context) {
        if (this.view == null) return;
        if (installError != null) {
            this.view.showPermissionPrompt(true, false, null, context.getString(R.string.server_installation_failed, installError.getMessage()));
            return;
        }

        // Each connectivity broadcast refreshes the server list and redisplays it.
        this.receiverRegistry.register(context, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshServerList();
            }
        });

        this.receiverRegistry.register(context, new IntentFilter(PhpHostActivity.getStatusAction(context)), new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (view == null) return;

                if (PhpHostActivity.getStatusAction(context).equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();

                    // only errors
                    if (extras != null && extras.containsKey("errorLine")) {
                        refreshErrors();
                    } else if (extras != null && extras.getBoolean("running")) {
                        String html = phpServer.getStatusHtml(activity, extras.getString("address"));

                        // When getStatusHtml returns null, the view keeps its previous state and
                        // text.
                        if (html != null) {
                            view.setServerState(2); view.setStatusText(Html.fromHtml(html));
                        }
                    } else {
                        view.setServerState(1);
                        view.setStatusText(activity.getString(R.string.server_stopped));
                    }
                }
            }
        });

        // The list and status are requested immediately rather than waiting for the first
        // broadcast.
        this.refreshServerList();
        this.startStatusService();
    }

    private void setDefaultSettings(final Context context) {
        // without port, let's set default
        if (!this.preferences.contains(context, "port")) {
            this.preferences.putString(context, "port", context.getString(R.string.default_port));
        }

        // without port, let's set default
        if (!this.preferences.contains(context, "database_port")) {
            this.preferences.putString(context, "database_port", context.getString(R.string.default_database_port));
        }

        // empty address = 0
        if (!this.preferences.contains(context, "address")) {
            // Defaults to the address of the first server list entry, so the list must hold at
            // least one entry at this point.
            this.preferences.putString(context, "address", this.serverList.get(0).address);
        }

        if (!this.preferences.contains(context, "cmsRoot")) {
            // The cms and database roots default to the "cms" and "database" subfolders of the
            // external cache directory.
            File cmsDir = new File(context.getExternalCacheDir(), "cms");

            this.preferences.putString(context, "cmsRoot", cmsDir.getAbsolutePath());
        }

        if (!this.preferences.contains(context, "databaseRoot")) {
            File databaseDir = new File(context.getExternalCacheDir(), "database");

            this.preferences.putString(context, "databaseRoot", databaseDir.getAbsolutePath());
        }
    }

    @com.squareup.otto.Subscribe
    public void onEventMessage(OperationResult result) {
        // Delivered only while the presenter is registered on the bus, which spans from resume to
        // pause.
        final View container = this.activity.findViewById(R.id.container);

        // Without the container view, the event is dropped and no snackbar is shown.
        if (container == null) return;

        final Snackbar snackbar = Snackbar.make(container, result.describe(this.activity), Snackbar.LENGTH_LONG);

        snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action closes the same snackbar, which is captured through the final local.
                snackbar.dismiss();
            }
        });

        // The colour follows result.hasError(): R.color.error for errors, R.color.main otherwise.
        snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(container.getContext(), result.hasError() ? R.color.error : R.color.main));
        snackbar.show();
    }
}
