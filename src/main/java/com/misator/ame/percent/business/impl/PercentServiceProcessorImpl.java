/*
 * Entry point for progress requests. Registration builds a PercentInfo from the type and time.
 * Completion and update first find the existing entry by phyID, then dispatch to the manager that
 * PercentMgtFactory picks from the entry's stored type.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.itfc.PercentServiceProcessor;
import com.misator.ame.percent.business.model.PercentInfo;

import org.wcc.framework.log.AppLogger;

/**
 * function:进度接口性的功能实现
 * Detail:
 */
public class PercentServiceProcessorImpl implements PercentServiceProcessor {

	private AppLogger LOGGER =
			AppLogger.getInstance(PercentServiceProcessorImpl.class);
	
	@Override
	public void registPercent(String stackID,
							  String phyID,
							  PercentType type,
							  long time) {
		
		IPercentMgt percentMgt = PercentMgtFactory.getPercentMgt(type);
		
		PercentInfo percent = new PercentInfo(type, time);	
	
		percentMgt.registPercent(stackID, phyID, percent);

	}

	@Override
	public void completePercent(String stackID, String phyID) {
		
		// The lookup searches every registered stack by phyID alone and takes the first hit. A
		// phyID held by two stacks resolves to whichever one HashMap iteration reaches first.
		PercentInfo percentInfo = StackPercentsTimerThread.getResPercentInfo(stackID, phyID);
		if(null != percentInfo)
		{
			IPercentMgt percentMgt = 
	    			PercentMgtFactory.getPercentMgt(percentInfo.getPercentType());
			percentMgt.completePercent(stackID, percentInfo);
		}
		else
		{
			LOGGER.error("completePercent failed!percentInfo is null");
		}
		 			
	}

	@Override
	public void updatePercent(String stackID, String phyID) {
		// Same lookup as completePercent; when no entry exists, only the error is logged.
		PercentInfo percentInfo = StackPercentsTimerThread.getResPercentInfo(stackID, phyID);
		if(null != percentInfo)
		{
			IPercentMgt percentMgt = 
	    			PercentMgtFactory.getPercentMgt(percentInfo.getPercentType());
			percentMgt.updatePercent(percentInfo);
		}
		else
		{
			LOGGER.error("updatePercent failed!percentInfo is null");
		}
		
	}
}
