package com.raldanex.ovoweb.php;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.raldanex.ovoweb.phpHost.activity.main.PhpHostActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import rx.Subscriber;

/** Waiting for the servers' threads and broadcasts in tests. */
final class Servers {
    private Servers() {
    }

    /** Idles the main looper until the condition holds (90 s at most). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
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
                if (PhpHostActivity.getStatusAction(app).equals(intent.getAction()) && intent.hasExtra("running")
                        && intent.getBooleanExtra("running", !running) == running) {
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
        operation.accept(new Subscriber<Void>() {
            @Override public void onCompleted() { done.countDown(); }
            @Override public void onError(Throwable e) { error.set(e); done.countDown(); }
            @Override public void onNext(Void value) { }
        });
        try {
            if (!done.await(90, TimeUnit.SECONDS)) fail("timed out");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return error.get();
    }
}
