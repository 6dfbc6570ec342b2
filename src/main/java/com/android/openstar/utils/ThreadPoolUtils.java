/*
 * Lazily created singleton that holds two executors. The single-thread executor runs queued
 * background tasks one at a time in the order they were submitted. The scheduled executor is
 * created by the first periodic task and dropped by scheduledShutDown. Both scheduled methods are
 * synchronized, so creating and dropping that executor cannot race.
 */
package com.android.openstar.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：单线程执行后台任务；定时循环任务
 */
public class ThreadPoolUtils {

    private static ThreadPoolUtils sInstance;

    private final ExecutorService mSingleExecutor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService mScheduledExecutor;

    private ThreadPoolUtils() {
    }

    public static synchronized ThreadPoolUtils getInstache() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtils();
        }
        return sInstance;
    }

    /**
     * 后台单线程执行
     */
    public void singleExecute(Runnable runnable) {
        mSingleExecutor.execute(runnable);
    }

    /**
     * 定时循环执行
     *
     * @param initialDelay 首次延迟
     * @param period       间隔
     */
    public synchronized void scheduledRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        if (mScheduledExecutor == null) {
            mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // Every task scheduled before a shutdown shares one thread; a task that throws stops its
        // own repeats.
        mScheduledExecutor.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    /**
     * 停止定时任务
     *
     * @param timeout 等待正在执行的任务结束的时间(ms)
     */
    public synchronized void scheduledShutDown(long timeout) {
        if (mScheduledExecutor == null) {
            return;
        }
        mScheduledExecutor.shutdown();
        try {
            mScheduledExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Dropping the reference lets the next scheduledRate start a fresh executor, since a
        // shut-down one rejects new tasks.
        mScheduledExecutor = null;
    }
}
