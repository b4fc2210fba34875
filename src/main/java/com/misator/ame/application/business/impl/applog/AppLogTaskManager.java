/*
 * Holds one single-threaded scheduler that runs AsyAppLogDeleteTask at once and then repeatedly at
 * the configured period in milliseconds.
 */
package com.misator.ame.application.business.impl.applog;

import com.misator.ame.common.business.impl.ConfigImpl;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.wcc.framework.log.AppLogger;

/**
 * AppLogTaskManager
 * 
 */
public final class AppLogTaskManager {
	 private static final AppLogger LOGGER =
	AppLogger.getInstance(AppLogTaskManager.class);
	/**App Log delete timer*/
	private static ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);

	private AppLogTaskManager() {
	}
	
	/**
	 * Each call schedules another repeating task on the same executor. The single thread keeps
	 * runs from overlapping.
	 */
	public static void startTimer(){
		timer.scheduleAtFixedRate(new AsyAppLogDeleteTask(), 0,ConfigImpl.getdeleteAppLogPeriod(),TimeUnit.MILLISECONDS);
		LOGGER.info("AppLogTaskManager service provision engine started");
	}

}
