/*
 * Sends the boot-completed broadcast twice. The first time the 'serverStarted' preference is unset
 * and php must stay stopped. The second time it has been set first, and both the php page and a
 * database query must answer. The @After hook stops both servers, so the next test starts with
 * them stopped.
 */
package com.raldanex.ovoweb.php;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start at boot: the manifest's boot receiver starts both servers when they were left started. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private final OVOWebApp app = (OVOWebApp) RuntimeEnvironment.getApplication();

    @After
    public void stopServers() {
        Servers.stopAll(app);
    }

    @Test
    public void bootStartsServersOnlyWhenLeftStarted() throws Exception {
        Servers.installStandIn(app);
        PhpServer php = app.getComponent().getPhpServer();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With nothing expected to start there is no event to wait for, so the looper is idled for
        // one second of wall time before php is checked.
        long end = System.currentTimeMillis() + 1000;
        Servers.waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(php.isRunning());

        new AppPreferences().putBoolean(app, "serverStarted", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The query is polled along with isRunning, because the database can still refuse
        // connections just after start; query then returns the error text instead of "1".
        Servers.waitUntil(() -> php.isRunning() && "1".equals(Servers.query(app, "SELECT 1")));
        assertTrue(Servers.page(app).contains("OVOWeb site"));
    }
}
