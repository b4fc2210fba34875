/*
 * A periodic thread: each tick of the interval given to ThreadImp runs one DBUpdate.updateDb pass,
 * which drains or retries the pending update queue.
 */
package com.misator.ame.common.business.impl;

import org.wcc.appServer.thread.ThreadImp;
import org.wcc.framework.log.AppLogger;

/**
 * db loadTimer
 * 
 */
public class DBUpdateTimer extends ThreadImp {
	/**
	 * logger
	 */
	private static final AppLogger LOGGER = AppLogger
			.getInstance(DBUpdateTimer.class);

	/**
	 * Constructor
	 * 
	 * @param threadName
	 *            threadName
	 * @param timeInterval
	 *            timeInterval
	 */
	public DBUpdateTimer(final String threadName, final long timeInterval) {
		super(threadName, timeInterval);
	}

	@Override
	protected void routine() throws Throwable {
		// Catching here stops an Exception from leaving routine; it is logged, and the next tick
		// tries again.
		try {
			DBUpdate.updateDb();
		} catch (Exception e) {
			LOGGER.error(
					"in DBUpdateTimer: DBUpdateTimer.routine exception", e);
		}
	}
}
