/*
 * A Robolectric lifecycle plugin that, before each test's application state is set up, lets the
 * previous application's startup reload finish. It first polls through Servers.waitUntil until
 * that app's status receiver is gone or a status broadcast carrying 'running' is recorded. It then
 * awaits a checkState call on the php server, which returns only after the server's thread has run
 * it.
 */
package com.raldanex.ovoweb.php;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's setup, waits until the last test's app has posted its start's reload status,
 * so that the post can't land in the next test's setup (Robolectric's setup runs queued messages
 * before it has an instrumentation).
 */
public class StartReloadPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        BaseHostApplication app = (BaseHostApplication) RuntimeEnvironment.application;
        // Null before any test has created an application, leaving nothing to wait for.
        if (app == null) return;
        // The reload has sent its status once its receiver has gone or the status is on record...
        Servers.waitUntil(() -> {
            if (Servers.statusReceivers(app) == 0) return true;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (PhpHostActivity.getStatusAction(app).equals(intent.getAction()) && intent.hasExtra("running")) return true;
            }
            return false;
        });
        // ...and has posted it once the php server's thread has run a later operation.
        Servers.await(subscriber -> app.getComponent().getPhpServer().checkState(app, subscriber));
    }
}
