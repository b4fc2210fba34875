/*
 * Runs on a timer: each run builds a fresh TaskDispatcher and calls getTaskSize first. If that
 * call throws, the run is skipped; otherwise the dispatcher is handed to ThreadPoolManger. A
 * failed submit is logged and the run still ends normally.
 */
package com.misator.ame.application.business.impl.task;

import com.misator.ame.common.util.ThreadPoolManger;

import java.util.TimerTask;

import org.wcc.framework.log.AppLogger;

public class Tasker extends TimerTask {
	private final AppLogger LOGGER = AppLogger.getInstance(Tasker.class);

	@Override
	public void run() {
		LOGGER.debug("Tasker enter");
		
		TaskDispatcher taskDispatcher  = new TaskDispatcher();
		try {
			taskDispatcher.getTaskSize();
		}
		catch (Exception e)
		{
			LOGGER.warn("Tasker init failed! DB Exception!  Try to reset! {}", e);
			return;
		}
		
		try {
			ThreadPoolManger.execute(taskDispatcher);
			LOGGER.debug("Tasker ThreadPoolManger execute a task");
		} catch (Exception e) {
			LOGGER.error("Tasker ThreadPoolManger execute a task error",e);
		}
		LOGGER.debug("Tasker exit");	
	}
	
}
