/*
 * Holds two thread pools sized from the processor count, and execute sends TYPE_SERIAL tasks to
 * one pool and every other type to the other. Both pools use one NamedThreadFactory, so their
 * threads share one name sequence.
 */
package com.calbetra.agileplugin.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    public final static int TYPE_NORMAL = 100;
    public final static int TYPE_SERIAL = 101;
    private static final ThreadPoolExecutor defaultPool;
    private static final ThreadPoolExecutor dedicatedPool;

    static {
        // The count is raised to at least 4, so the pool sizes below stay positive.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        if (cpuCount < 4) {
            cpuCount = 4;
        }
        // both pools share one thread factory
        NamedThreadFactory threadFactory = new NamedThreadFactory("agileplugin");
        // --cpuCount lowers the shared variable during this call, so dedicatedPool also gets the
        // reduced value. With 8 processors, defaultPool has core 6 and max 7, and dedicatedPool
        // has 7 and 7; with 2 processors (raised to 4) the sizes are 2, 3 and 3.
        defaultPool = new ThreadPoolExecutor(
                cpuCount - 2,
                --cpuCount,
                8,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory
        );
        dedicatedPool = new ThreadPoolExecutor(
                cpuCount,
                cpuCount,
                8,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory
        );
    }

    /**
     * Any type other than TYPE_SERIAL, including TYPE_NORMAL, goes to defaultPool. submit captures
     * a thrown exception in the returned Future, which is not kept here.
     */
    public static void execute(Runnable task, int type) {
        if (TYPE_SERIAL == type) {
            dedicatedPool.submit(task);
        } else {
            defaultPool.submit(task);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group = Thread.currentThread().getThreadGroup();
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String name) {
            // The one factory created here gives names such as agileplugin-1-thread-1,
            // agileplugin-1-thread-2 and so on.
            namePrefix = name + "-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 requests no particular size. The daemon flag and priority
            // inherited from the creating thread are reset, so pool threads are non-daemon and run
            // at normal priority.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
