/*
 * Runs the task engine on a single-thread scheduled timer, which repeats a Tasker at the period
 * ConfigImpl supplies. The shared thread pool is initialised from ConfigImpl settings first.
 * Everything is static, and startProvision is the only entry point.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.util.ThreadPoolManger;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.wcc.framework.log.AppLogger;

/**
 * App task manager implementation.
 */
public final class AppTaskManagerImpl {

    /**
     * logger.
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(AppTaskManagerImpl.class);

    /**
     * timer.
     */
    private static ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);

    /**
     * The private constructor blocks instances; the class is used only through its static members.
     */
    private AppTaskManagerImpl() {
    }

    /**
     * Start task engine.
     */
    public static void startProvision() {
        // The pool is set up before scheduling, because with an initial delay of 0 the first
        // Tasker run can start at once.
        initThreadPool();
        // The period is in milliseconds, and scheduleAtFixedRate rejects a period of zero or less.
        // Each further call to startProvision adds another Tasker to the same timer.
        timer.scheduleAtFixedRate(new Tasker(), 0, ConfigImpl.getperiodOfTimer(), TimeUnit.MILLISECONDS);
        LOGGER.info("AppTaskManagerImpl service provision engine started");
    }

    /**
     * Init pool.
     */
    private static void initThreadPool() {
        ThreadPoolManger.initThreadPool(ConfigImpl.getpoolSize(), ConfigImpl.getmaxPoolSize(),
                ConfigImpl.getkeepAliveTime(), ConfigImpl.getpoolBlockSize());
        LOGGER.info("service provision init ThreadPool sucess");
    }
}
