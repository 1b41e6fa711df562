/*
 * Test helpers shared by the php tests. Every wait goes through waitUntil, which idles
 * Robolectric's main looper and checks a condition every 50 ms for up to 90 s, so posted results
 * and broadcasts are delivered while server threads run. await wraps a server operation's
 * Subscriber in a latch and returns its error; installStandIn sets the preferences and runs the
 * installer task through it. page and query reach the running servers at the saved address and
 * ports. statusReceivers and waitForStatus read the shadow application's receivers and recorded
 * broadcasts.
 */
package com.raldanex.ovoweb.php;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;
import com.raldanex.ovoweb.phpHost.core.helpers.ServerList;
import com.raldanex.ovoweb.phpHost.model.ServerAddress;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.packages.settings.SettingsStore;
import com.raldanex.ovoweb.phpHost.preferences.AppPreferences;
import com.raldanex.ovoweb.phpHost.service.background.BackgroundService;
import com.raldanex.ovoweb.phpHost.service.server.install.InstallBackgroundTask;

import org.apache.commons.io.IOUtils;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import rx.Subscriber;

/** Waiting for the servers' threads and broadcasts in tests. */
final class Servers {
    private Servers() {
    }

    /**
     * Installs the stand-in packages with the host's own installer task, for a package without the
     * original's checksum (the screen's install ends at that checksum), and saves it as installed; with
     * free ports on a loopback address of this machine's list.
     */
    static void installStandIn(OVOWebApp app) throws Exception {
        waitForStartReload(app);
        AppPreferences preferences = new AppPreferences();
        preferences.putString(app, "cmsRoot", new File(app.getExternalCacheDir(), "cms").getAbsolutePath());
        preferences.putString(app, "databaseRoot", new File(app.getExternalCacheDir(), "database").getAbsolutePath());
        // Each call binds and releases its own socket, so the two ports are chosen separately.
        preferences.putString(app, "port", String.valueOf(freePort()));
        preferences.putString(app, "database_port", String.valueOf(freePort()));
        // Each loopback entry overwrites the last, so the last loopback address in the list wins;
        // with none, the saved address stays as it was.
        for (ServerAddress item : new ServerList().getItems()) {
            if (InetAddress.getByName(item.address).isLoopbackAddress()) preferences.putString(app, "address", item.address);
        }
        // The same descriptor goes to the task as JSON under "package" and is saved after the task
        // completes.
        PackageDescriptor standIn = new PackageDescriptor(343, "7.3.3", 0, "", null);
        Bundle args = new Bundle();
        args.putString("package", standIn.toJson().toString());
        Throwable error = await(subscriber -> BackgroundService.startTaskWithObserver(app, InstallBackgroundTask.class, subscriber, args));
        // An installer error becomes an AssertionError with it as the cause, so the calling test
        // fails.
        if (error != null) throw new AssertionError(error);
        ((SettingsStore) app.getComponent().getConfigStore()).save(standIn);
    }

    /**
     * Waits until the start's status receiver got the reload's status and unregistered (Robolectric,
     * unlike Android, still hands it broadcasts queued before that).
     */
    static void waitForStartReload(Application app) {
        waitUntil(() -> statusReceivers(app) == 0);
    }

    /**
     * Counts registered receivers whose filter has the status action; the start's one-shot
     * receiver counts until it unregisters itself.
     */
    static int statusReceivers(Application app) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(PhpHostActivity.getStatusAction(app))) count++;
        }
        return count;
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return so a server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Stops both servers, as the host's stop task does. */
    static void stopAll(OVOWebApp app) {
        // php is stopped and awaited before the database; errors are dropped because await's
        // return value is ignored.
        await(subscriber -> app.getComponent().getPhpServer().stop(subscriber));
        await(subscriber -> app.getComponent().getDatabaseServer().stop(subscriber));
    }

    /** The page that the php server answers on its address and port. */
    static String page(OVOWebApp app) throws IOException {
        AppPreferences preferences = new AppPreferences();
        // A GET of the root path; a server that is not listening makes openStream throw
        // IOException to the caller.
        URL url = new URL("http://" + preferences.getString(app, "address") + ":" + preferences.getString(app, "port") + "/");
        try (InputStream in = url.openStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /** What the database server answers to a SQL query on its address and port (Debian's client). */
    static String query(OVOWebApp app, String sql) {
        AppPreferences preferences = new AppPreferences();
        try {
            // -N drops column names, so a one-value result is just the value; the error stream is
            // merged, so a refused connection returns its message instead, and callers comparing
            // with "1" or "42" keep polling.
            Process client = new ProcessBuilder("mariadb", "-h", preferences.getString(app, "address"),
                    "-P", preferences.getString(app, "database_port"), "-u", "root", "-N", "-e", sql)
                    .redirectErrorStream(true).start();
            String out = IOUtils.toString(client.getInputStream(), StandardCharsets.UTF_8).trim();
            // Output is read to the end before waitFor, so a full pipe cannot stall the client.
            client.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds (90 s at most). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            // Idling runs everything queued on the main looper, which is how broadcasts and posted
            // callbacks reach their handlers under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that becomes true just as time
            // runs out still passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a status broadcast with this "running" value and returns it. */
    static Intent waitForStatus(Application app, boolean running) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitUntil(() -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                // The default is the opposite of the wanted value, so only an extra actually equal
                // to running matches.
                if (PhpHostActivity.getStatusAction(app).equals(intent.getAction()) && intent.hasExtra("running")
                        && intent.getBooleanExtra("running", !running) == running) {
                    // The recorded list is never cleared here, so an earlier matching broadcast is
                    // returned as well.
                    found.set(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Runs a server operation and returns its error, or null when it completed. */
    static Throwable await(Consumer<Subscriber<Void>> operation) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        // onCompleted and onError both count the latch down; onNext is ignored since the
        // operations emit Void.
        operation.accept(new Subscriber<Void>() {
            @Override public void onCompleted() { done.countDown(); }
            @Override public void onError(Throwable e) { error.set(e); done.countDown(); }
            @Override public void onNext(Void value) { }
        });
        // The latch is polled through waitUntil instead of blocking on it, so the main looper
        // keeps running while the operation finishes.
        waitUntil(() -> done.getCount() == 0);
        return error.get();
    }
}
