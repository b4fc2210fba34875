/*
 * Runs a periodic task that refreshes the progress of every registered stack, and holds the static
 * registry of StackPercentMgt instances by stackID that the progress managers use. A stack must be
 * registered with registerStackPercent before any of its resource entries can be added.
 * removePercent clears a stack's resources before dropping the stack. The static methods
 * synchronize on the class, and each tick copies the registry under that same lock.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.model.PercentInfo;

import java.util.HashMap;
import java.util.Map;

import org.wcc.appServer.thread.ThreadImp;
import org.wcc.framework.log.AppLogger;

/**
 * 堆栈进度定时刷新线程
 * 
 */
public class StackPercentsTimerThread extends ThreadImp {
	
	private static AppLogger LOGGER = 
			AppLogger.getInstance(StackPercentsTimerThread.class);
	
	// 每次循环间隔
	private long interval;
	
	/**
	 * Shared by all thread instances and by the static methods, and guarded by the class lock.
	 */
	private static Map<String , StackPercentMgt> stackPercentMap = 
			new HashMap<String, StackPercentMgt>();
	
	/**
	 * 构造函数
	 * 
	 * @param threadName
	 */
	public StackPercentsTimerThread(String threadName) {
		super(threadName);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param threadName
	 */
	public StackPercentsTimerThread(String threadName, long interval) {
		super(threadName, interval);
		// A non-positive interval falls back to 10000. The single-argument constructor leaves
		// interval at 0, which is then the value each stack update receives.
		this.interval = ( interval > 0 ) ? interval : 10000L;
	}

	protected void routine() throws Throwable {
		try {
			
			LOGGER.debug("AppPercentMgt.updatePercent()");
			
			updateStacksPercent();
		} catch (Exception e) {
			LOGGER.error("AppPercentMgt.updatePercent exception", e);
		}
	}

	private void updateStacksPercent(){
			
    	Map<String , StackPercentMgt> snapshot;
    	// Copying under the class lock lets registrations and removals go ahead during a tick
    	// without disturbing this loop. A stack removed mid-tick is still updated once from the
    	// copy.
    	synchronized (StackPercentsTimerThread.class) {
    		snapshot = new HashMap<String, StackPercentMgt>(stackPercentMap);
    	}
    	for (Map.Entry<String , StackPercentMgt> stackPercentMgt: snapshot.entrySet())
    	{
    		if (stackPercentMgt == null) {
				LOGGER.warn("updateStacksPercent skipped, updateStacksPercent is null");
				continue;
			}
    		// Errors are caught per stack, so one failing stack doesn't stop the updates of the
    		// others.
    		try {
    			stackPercentMgt.getValue().updateStackPercent(interval);
			} catch (Exception e) {
				LOGGER.warn("updateStacksPercent error", e);
			}

    	}
		
	}
	
	public static synchronized int registerStackPercent(String stackID, StackPercentMgt mgt){
		
		LOGGER.debug("Enter registerStackPercent: stackID={}", stackID);
		
		if(StringHelper.isNullOrEmpty(stackID))
		{
			return -1;
		}
		
		if(mgt == null 
				|| mgt.getStackPercentInfo() == null){
			return -1;
		}
			
		stackPercentMap.put(stackID, mgt);
		LOGGER.debug("Leave registerStackPercent : stackID={}, time={}, size={}", 
						new Object[]{stackID, mgt.getStackPercentInfo().getTime(), stackPercentMap.size()});
		return 0;
	}

	public static synchronized int registerResPercent(String stackID, PercentInfo info){
		
		LOGGER.debug("Enter registerResPercent in stack({}), percentInfo={}", new Object[]{stackID, info});
		
		if(StringHelper.isNullOrEmpty(stackID))
		{
			LOGGER.warn("Can't register percent, staskID is null or empty");
			return -1;
		}
		
		if(stackPercentMap.containsKey(stackID) == false)
		{
			LOGGER.warn("Can't register percent, staskID is not exist in stack percent map");
			return -1;
		}
		
		// The entry's own phyID becomes its key in the stack, so callers set phyID before
		// registering.
		stackPercentMap.get(stackID).registerResPercent(info.getPhyID(), info);
		
		LOGGER.debug("Leave registerResPercent, percentInfo={}", info);
		return 0;
	}
	
	public static synchronized void removePercent(String stackID){
		LOGGER.debug("Enter removePercent stackID={}", stackID);
		stackPercentMap.get(stackID).unregisterAllResPercent();
		stackPercentMap.remove(stackID);
		LOGGER.debug("Leave removePercent, map size={}", stackPercentMap.size());
	}
	
	public static synchronized PercentInfo getResPercentInfo(String stackID, String phyID){
		
		PercentInfo percent = null;
		
		// Searches every stack by phyID alone and returns the first match in HashMap order, or
		// null when no stack holds that phyID.
		for (Map.Entry<String , StackPercentMgt> stackPercentMgt: stackPercentMap.entrySet())
    	{
    		try {
    			percent = stackPercentMgt.getValue().getStackPercentMap().get(phyID);
			} catch (Exception e) {
				LOGGER.warn("updateStacksPercent error", e);
				continue;
			}
    		
    		if (percent != null) {
				break;
			}
    	}
		
    	return percent;
	}
}
