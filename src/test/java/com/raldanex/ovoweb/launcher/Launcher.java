/*
 * Helpers that start the launcher activity from the package's launch intent and drive its views,
 * then advance Robolectric's paused main looper so posted work runs. launch grants the gate's
 * permissions first so the launcher stays open instead of handing off to the gate; click, choose
 * and waitFor each move the looper after acting.
 */
package com.raldanex.ovoweb.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.intro.PermissionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the launcher as Android does and works its screens as a user does. */
public class Launcher {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started with its permissions granted. */
    public static IntroActivity launch() {
        shadowOf(app()).grantPermissions(PermissionsActivity.REQUIRED_PERMISSIONS);
        Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        IntroActivity activity = (IntroActivity) Robolectric.buildActivity(IntroActivity.class, main).setup().get();
        // idle(0) runs work that setup posted without moving the clock.
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Up to seconds × 10 rounds, each sleeping 100 ms of real time for background threads and
        // moving the looper 100 ms; seconds = 10 gives about 10 s of each, and the assert below
        // fails the test on timeout.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void click(IntroActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(400);
    }

    /** Opens each named entry of the file chooser that is showing, folders first. */
    public static void choose(String... names) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        for (String name : names) {
            // Fetched again per name, because opening a folder replaces the rows.
            ListView list = chooser.findViewById(android.R.id.list);
            boolean found = false;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                String text = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
                // A folder row ends in a slash, so "src" also matches "src/".
                if (text.equals(name) || text.equals(name + "/")) {
                    list.performItemClick(row, i, i);
                    found = true;
                    break;
                }
            }
            assertTrue(name, found);
            idle(0);
        }
    }

    static Intent nextStarted(IntroActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
