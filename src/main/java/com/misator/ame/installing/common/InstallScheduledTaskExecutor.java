/*
 * Keeps at most one ScheduledThread, which hands the task to a thread pool every period
 * milliseconds until cancelled. schedule cancels any earlier thread before starting a new one.
 * shutdown cancels the current thread and needs a prior schedule call, or taskThread is null.
 */
package com.misator.ame.installing.common;

import org.wcc.framework.log.AppLogger;

/**
 * 定时任务执行器
 */

public class InstallScheduledTaskExecutor {
    private ScheduledThread taskThread;

    /**
     * 日志记录器
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(InstallScheduledTaskExecutor.class);

    /** shutdown taskThread */
    public void shutdown() {
        taskThread.cancel();
    }

    /**
     * start schedule
     * 
     * @param task
     *            - Runnable 类对象
     * @param period
     *            - 时间间隔
     */
    public void schedule(Runnable task, long period) {
        LOGGER.debug("enter schedule. task={},period={}", new Object[] { task, period });
        // A period of 0 is accepted. The period is checked before the task, so a negative period
        // with a null task reports the period.
        if (period < 0L) {
            throw new IllegalArgumentException("Negative delay.");
        }
        if (null == task) {
            throw new NullPointerException("Null task.");
        }
        if (null != taskThread) {
            // Cancelling stops the old loop and shuts down its pool before the new thread takes
            // over.
            taskThread.cancel();
        }
        taskThread = new ScheduledThread(task, period);
        taskThread.start();
    }

}
