/*
 * Exercises the launcher screen end to end under Robolectric: the permission gate, the template
 * carousel and its ad retry, each entry button and sheet item, the first-run hints, and the update
 * check against a local HTTP server. Each test but the first starts through Launcher.launch, which
 * grants the permissions so the launcher stays open, and relies on Launcher's idle and waitFor to
 * move the main looper. Work that finishes later than the call that starts it is awaited with
 * waitFor rather than asserted at once.
 */
package com.raldanex.ovoweb.launcher;

import static com.raldanex.ovoweb.launcher.Launcher.app;
import static com.raldanex.ovoweb.launcher.Launcher.click;
import static com.raldanex.ovoweb.launcher.Launcher.idle;
import static com.raldanex.ovoweb.launcher.Launcher.launch;
import static com.raldanex.ovoweb.launcher.Launcher.nextStarted;
import static com.raldanex.ovoweb.launcher.Launcher.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.intro.PermissionsActivity;
import com.raldanex.ovoweb.intro.widgets.SliderLayout;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.savedProject.ProjectActivity;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.update.receiver.ConnectivityReceiver;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher screen, started as Android starts it, and each of its controls. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Started without granted permissions, the launcher finishes and opens the gate; the gate is
     * then answered twice, first with every permission granted and then with one denied.
     */
    @Test
    public void permissionGateAsksThenOpensLauncherOrRefuses() {
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, main).setup().get();
        assertTrue(intro.isFinishing());
        Intent gate = nextStarted(intro);
        assertEquals(PermissionsActivity.class.getName(), gate.getComponent().getClassName());

        for (int denied = 0; denied < 2; denied++) {
            PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, gate).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(PermissionsActivity.REQUIRED_PERMISSIONS, request.requestedPermissions);
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the entry set
            // below can differ.
            int[] results = new int[request.requestedPermissions.length];
            // The first pass leaves every result granted; the second denies only the fifth
            // permission.
            results[4] = denied == 1 ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (denied == 0) {
                assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
            } else {
                // On refusal the gate starts an intent with no component and shows the toast,
                // rather than going back to the launcher.
                assertNull(next.getComponent());
                assertEquals("App requires all permissions", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Five template pages rotate on a timer; tapping one starts an extraction that fails in this
     * build, and a failed ad load triggers one more request.
     */
    @Test
    public void carouselCyclesFiveTemplatesTapReachesExtractionAndAdFailureRequestsAgain() throws Exception {
        IntroActivity activity = launch();
        SliderLayout slider = activity.findViewById(R.id.slider);
        assertEquals(5, slider.getCount());
        assertEquals("Minimalista - Business Template", slider.getCurrentSlider().getTitle());
        // 3.1 s of looper time moves the carousel to its second page.
        idle(3100);
        assertEquals("Fashion - Blog Template", slider.getCurrentSlider().getTitle());

        // The bundled templates are not in this build: the extraction reports it.
        slider.getCurrentSlider().getView().performClick();
        // A dialog shows while the extraction runs and is dismissed once the error toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pausing drops the pages and resuming adds them again, once.
        activity.onPause();
        activity.onResume();
        // Still five, so the resume did not add the pages twice.
        assertEquals(5, slider.getCount());

        // No ad can load here: the failure path requests the ad again, and no ad page is added.
        waitFor(() -> ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.startsWith("Ad failed to load")), 90);
        // Two request log lines mean the first request and exactly one retry.
        waitFor(() -> ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.contains("sent from a test device")).count() == 2, 10);
        assertEquals(5, slider.getCount());
    }

    /**
     * Each launcher button and sheet item is clicked in turn and the dialog or screen it opens is
     * checked; the saved-project path is driven through a real packed .ovo file.
     */
    @Test
    public void entryButtonsAndSheetItemsOpenTheirScreens() throws Exception {
        IntroActivity activity = launch();
        click(activity, R.id.openTemplate);
        assertEquals("Select a .zip or .html file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Dismissed so the next dialog looked up is the one opened later.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Saved projects: the chosen project comes back to the launcher and opens in the editor.
        click(activity, R.id.savedProject);
        ShadowActivity.IntentForResult projects = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProjectActivity.class.getName(), projects.intent.getComponent().getClassName());
        // Drops the same start from the plain started queue, so the next nextStarted returns the
        // editor.
        nextStarted(activity);
        // Builds a one-page project and packs it into ovoweb_template/Shop.ovo, as a saved project
        // would be stored.
        File work = new File(activity.getFilesDir(), "project");
        work.mkdirs();
        Files.write(new File(work, "index.html").toPath(), "<p>saved</p>".getBytes(StandardCharsets.UTF_8));
        new File(activity.getFilesDir(), "ovoweb_template").mkdirs();
        TemplateFiles.packTemplate(activity, work.getPath(), "Shop.ovo");
        // Hands the launcher the path and name that the project list would return.
        shadowOf(activity).receiveResult(projects.intent, Activity.RESULT_OK, new Intent()
                .putExtra("project_activity_path", activity.getFilesDir() + "/ovoweb_template/Shop.ovo")
                .putExtra("project_activity_name", "Shop"));
        // The editor starts later than the result arrives, so it is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10);
        Intent editor = nextStarted(activity);
        assertEquals(WebEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Shop", editor.getStringExtra("base_name_edit_activity"));
        // The unpacked index.html matches what was packed, proving the round trip through
        // Shop.ovo.
        assertEquals("<p>saved</p>", new String(Files.readAllBytes(new File(
                editor.getStringExtra("base_location_edit_activity"), "index.html").toPath()), StandardCharsets.UTF_8));

        click(activity, R.id.openServer);
        assertEquals(PhpHostActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // No active network: the server button must refuse with a toast and start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity, R.id.openServer);
        assertNull(nextStarted(activity));
        assertEquals(activity.getString(R.string.connect_to_access_feature), ShadowToast.getTextOfLatestToast());

        // The sheet opens from the button and closes on back.
        click(activity, R.id.more);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        // Back with the sheet open closes the sheet and leaves the activity running.
        activity.onBackPressed();
        idle(400);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        assertFalse(activity.isFinishing());

        click(activity, R.id.more);
        click(activity, R.id.fab_sheet_archive);
        assertEquals("Select a .mht file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(activity, R.id.more);
        click(activity, R.id.market);
        assertEquals(ShoppingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        click(activity, R.id.more);
        click(activity, R.id.fab_sheet_download_url);
        // The save button stays disabled until the text looks like a web address; a host and path
        // without a scheme is enough.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText url = dialog.findViewById(R.id.webpage_url);
        assertFalse(save.isEnabled());
        url.setText("not a web address");
        assertFalse(save.isEnabled());
        url.setText("example.com/page.html");
        assertTrue(save.isEnabled());
    }

    /**
     * A down and an up at (1, 1) with the same timestamp, enough for a tap on the hint overlays.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The hand hint appears after 300 ms and the spotlight 500 ms after the hand is tapped; a
     * second launch in the same test shows neither, since the first run is remembered.
     */
    @Test
    public void firstRunHintsShowOnceEach() {
        IntroActivity activity = launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        idle(300);
        View hand = decor.findViewWithTag("TutorialHandView");
        assertNotNull(hand);
        touch(hand);
        assertNull(decor.findViewWithTag("TutorialHandView"));
        idle(500);
        View spotlight = decor.findViewWithTag("SpotlightView");
        assertNotNull(spotlight);
        touch(spotlight);
        assertNull(decor.findViewWithTag("SpotlightView"));

        IntroActivity again = launch();
        idle(1000);
        ViewGroup decorAgain = (ViewGroup) again.getWindow().getDecorView();
        assertNull(decorAgain.findViewWithTag("TutorialHandView"));
        assertNull(decorAgain.findViewWithTag("SpotlightView"));
    }

    /**
     * A local server on a free port (port 0) serves a version file naming code 5, and the
     * update_url preference points the app at it; the server is stopped in finally even when an
     * assert fails.
     */
    @Test
    public void updateCheckStoresLatestVersionAndNotifiesNewerOne() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = "{\"latest_version\":\"1.5.0\",\"latest_version_code\":5}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        preferences.edit().putString("update_url", "http://localhost:" + server.getAddress().getPort() + "/version.json").commit();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Nothing newer is known: the launcher waits for the network, which brings the check.
            launch();
            // Awaited before broadcasting, since a broadcast sent before registration reaches no
            // receiver.
            waitFor(() -> shadowOf(app()).getRegisteredReceivers().stream()
                    .anyMatch(w -> w.broadcastReceiver instanceof ConnectivityReceiver), 10);
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The default 1 keeps the wait going until the fetched code 5 has been stored.
            waitFor(() -> preferences.getInt("latest_version_code", 1) == 5, 10);
            assertEquals("1.5.0", preferences.getString("latest_version", null));
            waitFor(() -> shadowOf(notifications).size() == 1, 10);

            // Known newer version: the next start notifies at once.
            shadowOf(notifications).getAllNotifications();
            // Cleared so that the single notification counted next comes from the second launch.
            notifications.cancelAll();
            launch();
            waitFor(() -> shadowOf(notifications).size() == 1, 10);
            // The notification title ends with the stored version name.
            assertTrue(shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentTitle().toString().endsWith("1.5.0"));
        } finally {
            server.stop(0);
        }
    }
}
