package com.misator.ame.common.business.impl;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The task engine's bounded thread pool: core and maximum thread counts, the keep-alive time (in
 * seconds) of threads above the core count, and a queue of bounded size. A task that finds all
 * threads busy and the queue full is refused with a RejectedExecutionException.
 */
public class MyThreadPool extends ThreadPoolExecutor
{
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    /**
     * @param poolSize core thread count
     * @param maxPoolSize maximum thread count (at least poolSize is used)
     * @param keepAliveTime seconds an idle thread above the core count is kept
     * @param poolBlockSize capacity of the task queue; 0 or less queues nothing (a task is handed
     *            straight to a thread)
     */
    public MyThreadPool(int poolSize, int maxPoolSize, int keepAliveTime, int poolBlockSize)
    {
        super(poolSize, Math.max(poolSize, maxPoolSize), Math.max(0, keepAliveTime), TimeUnit.SECONDS,
                createQueue(poolBlockSize), new NamedThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    private static BlockingQueue<Runnable> createQueue(int poolBlockSize)
    {
        if (poolBlockSize <= 0)
        {
            return new SynchronousQueue<Runnable>();
        }
        return new ArrayBlockingQueue<Runnable>(poolBlockSize);
    }

    /**
     * Names the pool's threads "ame-pool-<pool>-thread-<n>".
     */
    private static final class NamedThreadFactory implements ThreadFactory
    {
        private final String prefix = "ame-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, prefix + threadNumber.getAndIncrement());
            thread.setDaemon(false);
            return thread;
        }
    }
}
