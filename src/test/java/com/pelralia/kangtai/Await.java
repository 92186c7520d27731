package com.pelralia.kangtai;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for work that background threads (HTTP tasks, the
 * network service's threads) hand back to the main thread.
 */
public final class Await {

    public static void until(String what, BooleanSupplier condition) {
        // The limit is on the wall clock, not the looper's, so a background thread that never
        // answers fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes before the check, so work already posted by background threads counts.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
