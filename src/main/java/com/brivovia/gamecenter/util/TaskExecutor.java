package com.brivovia.gamecenter.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks off the main thread on a worker pool, or posts them to the main thread's Handler,
 * either at once or after a delay.
 */
public class TaskExecutor {

    private static final AtomicInteger sThreadCount = new AtomicInteger();

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TaskExecutor-" + sThreadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    };

    /** Grows as needed, so a task that blocks on the network never holds up the others. */
    private static final ExecutorService sWorkers = Executors.newCachedThreadPool(sThreadFactory);

    /** Only waits out the delays; the due task then runs on the worker pool. */
    private static final ScheduledExecutorService sTimer =
            Executors.newSingleThreadScheduledExecutor(sThreadFactory);

    private static Handler sMainHandler;

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void executeTask(Runnable task) {
        sWorkers.execute(task);
    }

    public static void scheduleTask(long delayMs, final Runnable task) {
        sTimer.schedule(new Runnable() {
            @Override
            public void run() {
                executeTask(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void runTaskOnUiThread(Runnable task) {
        getMainHandler().post(task);
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable task) {
        getMainHandler().postDelayed(task, delayMs);
    }
}
