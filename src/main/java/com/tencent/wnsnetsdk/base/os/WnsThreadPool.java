/*
 * Provides one process-wide Executor backed by a shared ThreadPoolExecutor. getInstance goes
 * through the Singleton field, whose create builds the only instance. execute forwards every task
 * to the static pool. For example, 4 processors give 5 core threads, at most 9 threads, and a
 * 1-second keep-alive for threads above the core count.
 */
package com.tencent.wnsnetsdk.base.os;

import com.tencent.wnsnetsdk.base.util.Singleton;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WnsThreadPool implements Executor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final int KEEP_ALIVE = 1;

    public static final ThreadFactory sThreadFactory = new ThreadFactory() {

        // Numbering starts at 1, so threads are named "#1", "#2" and so on.
        public final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Tencent_WnsThreadPool #" + mCount.getAndIncrement());
        }
    };

    public static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>();

    public static volatile Executor THREAD_POOL_EXECUTOR = null;
    public static final Singleton<WnsThreadPool> singleton = new Singleton<WnsThreadPool>() {
        @Override
        public WnsThreadPool create() {
            return new WnsThreadPool();
        }
    };

    private WnsThreadPool() {
        // The null check keeps an already-built pool from being replaced; the field is static and
        // volatile.
        if (THREAD_POOL_EXECUTOR == null) {
            THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                    CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        }
    }

    public static WnsThreadPool getInstance() {
        return singleton.get();
    }

    @Override
    public void execute(Runnable runnable) {
        // An instance can only come from the constructor, which sets the pool, so the field is
        // non-null here.
        THREAD_POOL_EXECUTOR.execute(runnable);
    }
}
