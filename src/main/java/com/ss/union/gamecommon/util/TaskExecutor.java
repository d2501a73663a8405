/*
 * Runs PriorityTask objects on a pool of four threads created on first use. start may be called
 * early, but execute also calls it.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs submitted tasks on background threads, the highest priority first.
 */
public class TaskExecutor {
    private static final int THREADS = 4;
    private ThreadPoolExecutor pool;

    public synchronized void start() {
        if (pool == null) {
            // With core and max both 4 and an unbounded queue, a task waits only while all four
            // threads are busy, and idle threads end after 30 seconds.
            pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
        }
    }

    public void execute(final PriorityTask task) {
        start();
        pool.execute(task);
    }
}
