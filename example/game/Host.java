package game;

import android.os.Looper;

import backend.BackendServer;

import com.ss.union.login.sdk.LoginUrls;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the backend stand-in on 127.0.0.1 with LoginUrls pointed at
 * it, and the main looper run while the SDK's background work finishes.
 */
public class Host {
    /**
     * Call before building the activity, so the SDK's first requests use this base URL.
     */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        LoginUrls.setBaseUrl(backend.baseUrl());
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock, 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Work posted to Robolectric's main looper runs only when it is idled here. The sleep
            // gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs whatever was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
