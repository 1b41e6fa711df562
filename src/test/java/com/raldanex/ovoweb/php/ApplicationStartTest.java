/*
 * Checks what creating the application does under Robolectric. The dependency graph must hand out
 * a php server and a separate database server, and the start's reload must post a stopped status
 * before its one-shot receiver unregisters. The second test makes the app see a ':remote' process
 * name and runs onCreate again. It then checks that no status receiver is registered, that a
 * reload without a context broadcasts nothing, and that start fails with a 'main process' error.
 * Both tests use Servers to keep the main looper running while the server threads work.
 */
package com.raldanex.ovoweb.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.phpHost.injection.component.ServerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The program's start: OVOWebApp builds the graph, registers the status receiver and reloads php. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void startBuildsGraphAndReloadsPhpStatus() {
        OVOWebApp app = (OVOWebApp) RuntimeEnvironment.getApplication();
        ServerComponent component = app.getComponent();
        assertNotNull(component.getPhpServer());
        // Both getters return PhpServer objects, so the check is on identity: the graph must not
        // give the same instance for both roles.
        assertNotSame(component.getPhpServer(), component.getDatabaseServer());
        assertEquals("mysqld", component.getDatabaseServer().getName());

        // The reload task reports php stopped; the one-shot receiver then unregisters itself.
        Intent status = Servers.waitForStatus(app, false);
        // The default passed here is true, so the assertion fails if the extra were ever missing
        // instead of passing on a false default.
        assertFalse(status.getBooleanExtra("running", true));
        // A recorded broadcast does not mean the receiver has handled it yet; this waits until no
        // receiver for the status action is left.
        Servers.waitForStartReload(app);
        assertFalse(component.getPhpServer().isRunning());
        assertFalse(component.getDatabaseServer().isRunning());
    }

    @Test
    public void secondaryProcessOnlyResetsPhpContext() {
        OVOWebApp app = (OVOWebApp) RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        // Robolectric's ActivityManager now lists only one process: the current pid under the
        // package name plus ':remote', so a pid lookup gives that name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        Servers.waitForStartReload(app);
        // The first onCreate's broadcasts are cleared, so the emptiness check at the end sees only
        // what follows the second onCreate.
        shadowOf(app).clearBroadcastIntents();

        app.onCreate();
        assertEquals(0, Servers.statusReceivers(app));

        // Without a context the php server sends no status, and outside the main process it runs nothing.
        app.getComponent().getPhpServer().reload(null);
        // await returns the Throwable passed to onError, or null on completion; a null would fail
        // on the next line with a NullPointerException instead of the assertion message.
        Throwable error = Servers.await(subscriber -> app.getComponent().getPhpServer().start(subscriber));
        assertTrue(error.getMessage(), error.getMessage().contains("main process"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
