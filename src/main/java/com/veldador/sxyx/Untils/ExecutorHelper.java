/*
 * Process-wide singleton around a fixed pool of two threads. At most two submitted tasks run at
 * once and the rest wait in the queue. Nothing in this class shuts the pool down.
 */
package com.veldador.sxyx.Untils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background pool for work off the main thread.
 */
public class ExecutorHelper {

    private static final ExecutorHelper INSTANCE = new ExecutorHelper();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ExecutorHelper getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
