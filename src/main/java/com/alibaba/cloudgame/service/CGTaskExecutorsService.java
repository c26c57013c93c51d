/*
 * Process-wide pool for SDK background work: tasks submitted through the one instance run on a
 * cached pool, which reuses idle threads and makes new ones when none is free.
 */
package com.alibaba.cloudgame.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK's background tasks.
 */
public class CGTaskExecutorsService {
    private static final CGTaskExecutorsService INSTANCE = new CGTaskExecutorsService();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cg-task");
        // Daemon threads, so pending tasks do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static CGTaskExecutorsService getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
