/*
 * Walks the app from its launch intent to the first screen that stays open and renders that
 * screen's window to a PNG. start builds and resumes whichever activity an intent names and runs
 * 100 ms of main-looper work; the test calls it again for the gate when the launcher finishes and
 * hands off, answers the gate's permission request with all granted, then starts the first
 * following intent that names a component.
 */
package com.raldanex.ovoweb.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's start command, not a test (surefire runs it only when named):
 * {@code mvn -B -ntp test -Dtest=StartApp}. Robolectric creates the manifest's application
 * (OVOWebApp), then the manifest's launcher activity starts; its permission gate is answered as a
 * user who grants all, and the window of the screen that is then open is drawn to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static Activity start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so an intent without one fails
        // here; callers pass only those that name a class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            activity = start(next);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // Granted in the shadow application too, so later permission checks agree with the
                // result passed below.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // Intents without a component, such as a refusal's, are skipped; the first with
                // one becomes the screen to draw.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (started.getComponent() != null) {
                        activity = start(started);
                        break;
                    }
                }
            }
        }

        View window = activity.getWindow().getDecorView();
        // Drawing into the bitmap depends on the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/launcher-window.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; window drawn to " + png);
    }
}
