package com.misator.ame.installing.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按固定时间间隔将任务放入线程池执行的调度线程
 */

class ScheduledThread extends Thread {
    private static ExecutorService newFixedThreadPool() {
        int defaultThread = 3;
        // Core 3, maximum 100, unbounded queue: the queue never fills, so the pool never grows
        // past 3 threads and extra runs wait in line.
        return new ThreadPoolExecutor(defaultThread, 100, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private final Object lock = new Object();

    /* TimerTask(时间间隔到达后要执行的任务) */
    private Runnable scheduledtask;

    /* 定时器的时间间隔 */
    private long period;

    /* TimerTask的停止标志，停止放入到线程池中 */
    private boolean cancelledStatus;

    private ExecutorService taskPool;

    public ScheduledThread(Runnable task, long period) {
        synchronized (lock) {
            this.scheduledtask = task;
            this.period = period;
            this.cancelledStatus = false;
        }
        this.setName(this.getClass().getSimpleName() + "-" + System.nanoTime());
        this.taskPool = newFixedThreadPool();
    }

    /**
     * <P>
     * 方法描述: 取消任务调度
     * </P>
     * 
     */

    void cancel() {
        synchronized (lock) {
            // Waking the waiting loop makes it recheck isLooped at once; run holds the lock except
            // while it waits.
            lock.notifyAll();
            if (scheduledtask != null) {
                this.scheduledtask = null;
            }

            cancelledStatus = true;
        }

        // Shutdown refuses new submissions; runs already queued or running still complete.
        this.taskPool.shutdown();
    }

    /**
     * <P>
     * 方法描述: 是否需要定时循环
     * </P>
     * 
     * @return boolean true 循环<br>
     * false 不循环
     */

    private boolean isLooped() {
        // Read only while run holds lock.
        return (scheduledtask != null) && !cancelledStatus;
    }

    /**
     * <P>
     * 方法描述: 执行任务
     * </P>
     * 
     */

    private void runThread() {
        // Only submits the task and returns before it finishes.
        taskPool.execute(scheduledtask);
    }

    /**
     * <P>
     * 方法描述: 循环执行任务
     * </P>
     * 
     */

    private void mainLoop() {
        while (isLooped()) {
            long startTime = System.nanoTime();
            runThread();
            long endTime = System.nanoTime();
            // The measured time covers submission only, not the task's run.
            long estimatedTime = endTime - startTime;
            // 下次时间间隔 = period - 执行任务所用的时间
            long timeout = period;
            int nano = 0;
            // The elapsed nanoseconds are split into whole milliseconds subtracted from period and
            // a sub-millisecond part taken from one further millisecond: period 1000 with 2500000
            // elapsed gives timeout 997 and nano 500000.
            // 计算下次时间间隔
            timeout -= estimatedTime / 1000000;
            if (estimatedTime % 1000000 != 0) {
                nano = (int) (1000000 - estimatedTime % 1000000);
                timeout -= 1;
            }
            // 若执行任务的实际大于调度间隔，只做最短等待（仍释放 lock）后直接执行下次任务
            if (timeout < 0 || (timeout == 0 && nano == 0)) {
                timeout = 0;
                nano = 1;
            }

            try {
                // wait releases lock so cancel can enter, and its notifyAll ends the wait early;
                // an interrupt is ignored and the loop rechecks its condition.
                lock.wait(timeout, nano);
            } catch (InterruptedException e) {
                // continue...
            }
        }
    }

    @Override
    public void run() {
        // 循环执行
        synchronized (lock) {
            // The lock is held for the whole loop and released only inside wait.
            mainLoop();
        }
    }
}
