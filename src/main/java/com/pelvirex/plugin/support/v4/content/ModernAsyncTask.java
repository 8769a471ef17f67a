/*
 * Holds the shared thread pool and the handler that receives task messages. Each task keeps its
 * FutureTask and a volatile status, which InternalHandler sets to FINISHED. The static initializer
 * builds the pool and the handler when the class first loads, so that load must happen on a thread
 * with a looper.
 */
package com.pelvirex.plugin.support.v4.content;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class ModernAsyncTask<Params, Progress, Result> {
    public static final Executor THREAD_POOL_EXECUTOR;
    private static volatile Executor sDefaultExecutor;
    private static final InternalHandler sHandler;
    private static final BlockingQueue<Runnable> sPoolWorkQueue;
    private static final ThreadFactory sThreadFactory;
    FutureTask<Result> mFuture;
    volatile Status mStatus;

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    // Invoked for progress messages; does nothing.
    protected static void ensureInit() {
    }

    static {
        sThreadFactory = new TaskThreadFactory();
        sPoolWorkQueue = new LinkedBlockingQueue(10);
        // Up to 5 core threads take work first, then up to 10 tasks wait in the queue, and only
        // once the queue is full do extra threads start, up to 128. Past that, the default policy
        // rejects the task. Idle extra threads end after 1 second.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        sHandler = new InternalHandler();
        // Volatile, so a replacement executor is seen by all threads.
        sDefaultExecutor = THREAD_POOL_EXECUTOR;
    }
}
