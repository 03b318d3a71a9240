package com.obdalia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.obdalia.utils.MyApplication;

import java.util.function.BooleanSupplier;

/** Waits for work of other threads (Volley, AsyncTask, the stand-in server) to reach the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Cancels and stops this test's Volley queue, so no late answer reaches the views of a finished test. */
    public static void stopRequests() {
        RequestQueue queue = MyApplication.getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
