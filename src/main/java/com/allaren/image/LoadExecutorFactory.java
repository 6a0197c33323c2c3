/*
 * Builds the loader's thread pool from two thread counts; ImageLoader calls create() on its first
 * submit and runs load requests on it. Waiting runnables sit in a PriorityBlockingQueue, which
 * orders them by their natural ordering, so they must be Comparable.
 */
package com.allaren.image;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool of the loader: core and maximum thread counts; queued work runs by priority.
 */
public class LoadExecutorFactory {
    private final int core;
    private final int max;

    public LoadExecutorFactory(int core, int max) {
        this.core = core;
        this.max = max;
    }

    public ThreadPoolExecutor create() {
        // Both pool sizes are the larger of core and max, so the default 3 and 5 gives five
        // threads. Idle threads, core ones included, end after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(Math.max(core, max), Math.max(core, max), 60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "ImageLoader");
                    thread.setDaemon(true);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
