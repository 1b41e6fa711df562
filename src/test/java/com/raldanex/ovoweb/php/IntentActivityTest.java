/*
 * Drives IntentActivity as another app would. request builds an intent for an action under the
 * host's action prefix and sets the calling package on the shadow. It answers the prompt when
 * asked to, then waits until the activity finishes so the result code can be read. The tests cover
 * allowed START, STATE, RESTART, STOP and TERMINATE against both running servers. They also cover
 * a php failure that must stand over a later database success, and refusals that end with numbered
 * result codes. Each test stops both servers in @After.
 */
package com.raldanex.ovoweb.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.activity.external.IntentActivity;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The control API that other apps start for a result, with the servers run for real. */
@RunWith(RobolectricTestRunner.class)
public class IntentActivityTest {
    /**
     * The package the shadow reports as the caller; the prompt's description must start with it
     * followed by " asks".
     */
    private static final String CALLER = "org.example.client";
    private final OVOWebApp app = (OVOWebApp) RuntimeEnvironment.getApplication();

    /** Starts the screen as another app does; a null choice waits for a remembered one. */
    private ShadowActivity request(String action, String caller, String targetPackage, Boolean allow, boolean remember) {
        // The action is the prefix plus the name, so "START" gives
        // "com.raldanex.ovoweb.phpHost.action.START"; targetPackage lets a test aim the intent at
        // another package.
        Intent intent = new Intent("com.raldanex.ovoweb.phpHost.action." + action).setPackage(targetPackage);
        ActivityController<IntentActivity> controller = Robolectric.buildActivity(IntentActivity.class, intent);
        // Set on the unstarted activity so the caller is already known when setup runs onCreate.
        shadowOf(controller.get()).setCallingPackage(caller);
        Activity activity = controller.setup().get();
        // The clicks are skipped when no answer is given or when the activity already finished
        // during setup, since then there is no prompt to answer.
        if (allow != null && !activity.isFinishing()) {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
            String description = ((TextView) activity.findViewById(R.id.description)).getText().toString();
            assertTrue(description, description.startsWith(caller + " asks"));
            ((CheckBox) activity.findViewById(R.id.checkbox_remember)).setChecked(remember);
            activity.findViewById(allow ? R.id.button_allow : R.id.button_deny).performClick();
        }
        // The answer may be handled on server threads and posted back, so the looper is idled
        // until finish has been called.
        Servers.waitUntil(activity::isFinishing);
        return shadowOf(activity);
    }

    /**
     * Shorthand for a request from CALLER aimed at this app's own package.
     */
    private ShadowActivity request(String action, Boolean allow, boolean remember) {
        return request(action, CALLER, app.getPackageName(), allow, remember);
    }

    @After
    public void stopServers() {
        Servers.stopAll(app);
    }

    @Test
    public void allowedActionsRunOnBothServers() throws Exception {
        Servers.installStandIn(app);
        // Without this permission START ends with code 2, as the refusal test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhpServer php = app.getComponent().getPhpServer();
        PhpServer database = app.getComponent().getDatabaseServer();

        // Allowed with remember checked; the later START requests pass null and are answered from
        // this stored choice, since request would otherwise wait for a prompt click that never
        // comes.
        assertEquals(Activity.RESULT_OK, request("START", true, true).getResultCode());
        assertTrue(php.isRunning() && database.isRunning());
        assertTrue(Servers.page(app).contains("OVOWeb site"));

        ShadowActivity state = request("STATE", true, false);
        assertEquals(Activity.RESULT_OK, state.getResultCode());
        // STATE puts its answer in the result intent's 'running' extra.
        assertTrue(state.getResultIntent().getBooleanExtra("running", false));

        assertEquals(Activity.RESULT_OK, request("RESTART", true, false).getResultCode());
        assertTrue(Servers.page(app).contains("OVOWeb site"));
        // The database is polled instead of asserted once, because it may not accept connections
        // yet when RESTART returns.
        Servers.waitUntil(() -> "1".equals(Servers.query(app, "SELECT 1")));

        // The remembered choice for START answers without the prompt; a new port moves php there.
        new AppPreferences().putString(app, "port", String.valueOf(Servers.freePort()));
        assertEquals(Activity.RESULT_OK, request("START", null, false).getResultCode());
        assertTrue(Servers.page(app).contains("OVOWeb site"));

        assertEquals(Activity.RESULT_OK, request("STOP", true, false).getResultCode());
        assertFalse(php.isRunning() || database.isRunning());
        state = request("STATE", true, false);
        // After STOP the result intent may be absent or carry running false; either passes.
        assertFalse(state.getResultIntent() != null && state.getResultIntent().getBooleanExtra("running", false));

        assertEquals(Activity.RESULT_OK, request("START", null, false).getResultCode());
        // TERMINATE is tested right after a remembered START and must also leave both servers
        // stopped.
        assertEquals(Activity.RESULT_OK, request("TERMINATE", true, false).getResultCode());
        assertFalse(php.isRunning() || database.isRunning());
    }

    @Test
    public void primaryServerFailureIsNotMaskedBySecondarySuccess() throws Exception {
        Servers.installStandIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhpServer database = app.getComponent().getDatabaseServer();
        // Without its runner php fails at once; the database starts and reports after it.
        assertTrue(new File(app.getFilesDir(), "php").delete());
        ShadowActivity start = request("START", true, false);
        // The database reload is awaited so its report has come in before the code is read; 7 must
        // still stand then, not RESULT_OK.
        Servers.await(subscriber -> database.reload(subscriber));
        assertTrue(database.isRunning());
        assertEquals(7, start.getResultCode());
    }

    @Test
    public void refusedRequestsEndWithTheirResultCodes() throws Exception {
        // Both a null caller and an intent aimed at another package end with 4, while the storage
        // permission is still not granted.
        assertEquals(4, request("START", null, app.getPackageName(), null, false).getResultCode());
        assertEquals(4, request("START", CALLER, "org.example.other", null, false).getResultCode());
        // No permission gives 2; after the grant the same request gives 3, while no package has
        // been saved yet.
        assertEquals(2, request("START", null, false).getResultCode());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(3, request("START", null, false).getResultCode());

        // Installed package, but no server files: the start fails.
        ((SettingsStore) app.getComponent().getConfigStore()).save(new PackageDescriptor(343, "7.3.3", 0, "", null));
        // An action name the screen does not handle ends with 6.
        assertEquals(6, request("FLY", null, false).getResultCode());
        assertEquals(7, request("START", true, false).getResultCode());
        // Denied with remember checked gives 5; the following STOP with no answer also gives 5,
        // from the stored denial, since request would otherwise time out waiting for a click.
        assertEquals(5, request("STOP", false, true).getResultCode());
        assertEquals(5, request("STOP", null, false).getResultCode());
    }
}
