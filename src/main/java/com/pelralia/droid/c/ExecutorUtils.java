package com.pelralia.droid.c;

import java.util.concurrent.ExecutorService;

/**
 * Stops executors that may not have been created yet.
 */
public final class ExecutorUtils {

    public static void shutdown(ExecutorService executor) {
        if (executor != null) {
            // Interrupts running tasks and drops queued ones. A null executor is skipped.
            executor.shutdownNow();
        }
    }
}
