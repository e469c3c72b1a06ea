/*
 * Static helpers the tests share for what Robolectric leaves to them: serving data, running a
 * started service and draining the main looper.
 */
package com.mivazo.reddit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part of running the app under Robolectric: the reddit stand-in, the service, the main looper. */
public class Host {

    /** Starts the reddit stand-in on a free loopback port and points the setting reddit.url at it. */
    public static RedditServer startServer(String dataFile, int pageSize) throws IOException {
        RedditServer server = new RedditServer(dataFile, pageSize);
        // Common.getRedditUrl reads this property on each request, so every client the app builds
        // talks to this server.
        System.setProperty("reddit.url", server.url());
        return server;
    }

    /** Runs the SyncService that the activity started, as the system would, then idles the main looper. */
    public static void runService(Activity activity) {
        // Takes the next started service off the queue, so each started sync runs once.
        Intent intent = shadowOf(activity).getNextStartedService();
        // onHandleIntent runs synchronously on the test thread; the idle then delivers the
        // ResultReceiver's result to the activity.
        Robolectric.buildService(SyncService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for the work that background threads post to it. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checked before sleeping, so a condition already true returns at once; otherwise it polls
        // every 10 ms for up to 10 seconds.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }
}
