/*
 * Opens PhpHostActivity through the launcher's intro screen and tests it against real servers.
 * Start and stop run from the buttons, with the status label, the request log, the notification
 * and its service checked along the way. Theme tiles are listed, added from a zip picked in the
 * file chooser dialog, and opened through FileProvider. Without installStandIn, opening the screen
 * runs the package install, which must end in a checksum failure and leave nothing installed. open
 * keeps the controller so @After can pause, stop and destroy the activity once both servers are
 * stopped.
 */
package com.raldanex.ovoweb.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.launcher.Launcher;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.server.PhpServer;
import com.raldanex.ovoweb.phpHost.service.server.ServerNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The PHP host screen, opened from the launcher, with the servers run for real. */
@RunWith(RobolectricTestRunner.class)
public class PhpHostActivityTest {
    private final OVOWebApp app = (OVOWebApp) RuntimeEnvironment.getApplication();
    private ActivityController<PhpHostActivity> controller;

    /** Opens the screen from the launcher's server button. */
    private PhpHostActivity open() {
        Servers.waitForStartReload(app);
        IntroActivity intro = Launcher.launch();
        intro.findViewById(R.id.openServer).performClick();
        // The click only records the intent in Robolectric; the activity is then built from that
        // intent with a controller.
        Intent server = shadowOf(intro).getNextStartedActivity();
        assertEquals(PhpHostActivity.class.getName(), server.getComponent().getClassName());
        controller = Robolectric.buildActivity(PhpHostActivity.class, server).setup();
        return controller.get();
    }

    /**
     * Drains Robolectric's queue of started services, or of stopped ones when started is false,
     * until one names the class; the intents it passes are consumed, so a later call sees only
     * newer ones.
     */
    private boolean serviceStarted(boolean started, Class<?> service) {
        for (Intent intent; (intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    @After
    public void stopServers() {
        Servers.stopAll(app);
        // The null check covers a test that failed before open.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startAndStopRunBothServersWithStatusLogAndNotification() throws Exception {
        Servers.installStandIn(app);
        // Set before open so the screen starts with the server notification preference on.
        new AppPreferences().putBoolean(app, "showNotificationServer", true);
        PhpHostActivity activity = open();
        PhpServer php = app.getComponent().getPhpServer();
        PhpServer database = app.getComponent().getDatabaseServer();

        // The address list is this machine's interfaces, the chosen one selected.
        Spinner spinner = activity.findViewById(R.id.server_interface);
        // A fresh ServerList is the reference: the spinner must have as many items and select the
        // index of the saved address.
        ServerList list = new ServerList();
        assertEquals(list.getItems().size(), spinner.getCount());
        assertEquals(list.indexOf(new AppPreferences().getString(app, "address")), spinner.getSelectedItemPosition());
        // The label is read only once the start button shows, so the screen has already applied
        // the stopped state.
        Servers.waitUntil(() -> activity.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.server_stopped), ((TextView) activity.findViewById(R.id.label)).getText().toString());

        activity.findViewById(R.id.start).performClick();
        Servers.waitUntil(() -> php.isRunning() && activity.findViewById(R.id.stop).getVisibility() == View.VISIBLE);
        assertTrue(Servers.page(app).contains("themes: ovo-dark, ovo-light"));
        // The client runs with -N, so the result has no column header and 40 + 2 comes back as
        // just "42".
        Servers.waitUntil(() -> "42".equals(Servers.query(app, "SELECT 40 + 2")));
        assertTrue(database.isRunning());
        // Starting from the screen stores 'serverStarted', the preference the boot broadcast reads
        // in AutoStartTest.
        assertTrue(new AppPreferences().getBoolean(app, "serverStarted"));
        String status = ((TextView) activity.findViewById(R.id.label)).getText().toString();
        assertTrue(status, status.startsWith("Server running at " + new AppPreferences().getString(app, "address")));
        // The request shows in the log; the notification and its service run while php does.
        Servers.waitUntil(() -> ((TextView) activity.findViewById(R.id.error)).getText().toString().contains("GET /"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        // This drains the started-service queue, so it must come after the start and before any
        // other check of that queue.
        assertTrue(serviceStarted(true, ServerNotificationService.class));

        activity.findViewById(R.id.stop).performClick();
        // All conditions are polled together, since the servers stop on their own threads while
        // the buttons change on the main looper.
        Servers.waitUntil(() -> !php.isRunning() && !database.isRunning() && activity.findViewById(R.id.start).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.server_stopped), ((TextView) activity.findViewById(R.id.label)).getText().toString());
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(new AppPreferences().getBoolean(app, "serverStarted"));
        // With false the helper searches the stopped-service queue instead.
        assertTrue(serviceStarted(false, ServerNotificationService.class));
    }

    @Test
    public void themesAreListedAddedFromZipAndOpened() throws Exception {
        Servers.installStandIn(app);
        PhpHostActivity activity = open();
        RecyclerView themes = activity.findViewById(R.id.installed_themes);
        // Three items before the zip is added; the last one, at position 2, is the tile that adds
        // a theme.
        assertEquals(3, themes.getAdapter().getItemCount());
        // A measure and layout give the RecyclerView view holders; without them
        // findViewHolderForAdapterPosition returns null.
        themes.measure(0, 0);
        themes.layout(0, 0, 1000, 400);

        // The last tile adds a theme from a .zip picked in the file chooser.
        File zip = new File(android.os.Environment.getExternalStorageDirectory(), "ovo-blue.zip");
        // The zip holds a folder entry and a style.css with a theme header comment, the layout the
        // added theme is later found in.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ovo-blue/"));
            out.putNextEntry(new ZipEntry("ovo-blue/style.css"));
            out.write("/* Theme Name: OVO blue */".getBytes());
        }
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The chooser is a dialog whose list items are File objects; only the one equal to the zip
        // is clicked.
        ListView files = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(zip)) shadowOf(files).performItemClick(i);
        }
        File added = new File(app.getExternalCacheDir(), "WordPress/wp-content/themes/ovo-blue/style.css");
        // Adding runs off the main thread, so the count is polled until it reaches four.
        Servers.waitUntil(() -> themes.getAdapter().getItemCount() == 4);
        assertTrue(added.isFile());
        // Unzip progress is written to the log view and ends with the file name and 100%.
        assertTrue(((TextView) activity.findViewById(R.id.error)).getText().toString().endsWith("ovo-blue.zip 100%"));

        // Another tile opens the themes folder (through FileProvider, whose static roots an earlier test's app may have filled).
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A second layout so the holders match the list after the new item.
        themes.layout(0, 0, 1000, 400);
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser that wraps the view intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The path is FileProvider's root name followed by the folder under the external cache
        // dir.
        assertEquals("/external_cache/WordPress/wp-content/themes", view.getData().getPath());
    }

    @Test
    public void installShowsProgressAndEndsAtTheOriginalPackageChecksum() {
        PhpHostActivity activity = open();
        TextView message = activity.findViewById(R.id.error);
        // No installStandIn ran, so opening the screen leads to an install attempt, which the test
        // waits to fail.
        Servers.waitUntil(() -> message.getText().toString().startsWith("Install failed"));
        assertTrue(message.getText().toString(), message.getText().toString().contains("Downloaded file was corrupted"));
        // The static flag is cleared even though the install failed.
        assertFalse(OVOWebApp.installingPackage);
        // The packages were copied (state 1) but nothing was wiped (state 2).
        float copied = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PhpHostActivity.getProgressAction(app).equals(intent.getAction())) {
                // Every progress broadcast must be in state 1; a single state 2 fails the test.
                assertEquals(1, intent.getIntExtra("state", 0));
                copied = Math.max(copied, intent.getFloatExtra("progress", 0));
            }
        }
        // The highest progress seen must be 0.99; the delta of 0.001 absorbs float rounding.
        assertEquals(0.99f, copied, 0.001f);
        // The copied packages are removed again and nothing is installed.
        assertFalse(new File(app.getExternalCacheDir(), "tmp_install").exists());
        assertFalse(new File(app.getFilesDir(), "php").exists());
        assertNull(app.getComponent().getConfigStore().getResult());
    }
}
