/*
 * Manages software-installation progress entries. Registration validates the ids and the caller's
 * entry, then files the entry with StackPercentsTimerThread under its stack. Completion and update
 * go through PercentCommon.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentCommon;
import com.misator.ame.percent.business.model.PercentInfo;

import org.wcc.framework.log.AppLogger;

/**
 * function:软件安装命令结果
 * Detail:
 */
public class SoftwarePercentMgtImpl implements IPercentMgt {

	private AppLogger LOGGER =
    			AppLogger.getInstance(SoftwarePercentMgtImpl.class);
	
	/**
	 * Both ids are required. Unlike the command and pre-install managers, this method creates no
	 * default entry: a null percentInfo is rejected, so the type and the time used for the stack
	 * rate always come from the caller.
	 */
	public void registPercent(String stackID, String phyID, PercentInfo percentInfo) {
		LOGGER.debug("Enter SoftwarePercentMgtImpl.registPercent in stackID({}), percentInfo={}",
						new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)
				|| (StringHelper.isNullOrEmpty(phyID))) {
			LOGGER.warn("SoftwarePercentMgtImpl.registPercent miss required parameter, percentID or physical ID  is null");
			return;
		}
		if(percentInfo == null){
			LOGGER.warn("SoftwarePercentMgtImpl.registPercent miss required parameter"
					+ ", percent info or physicak id is null or empty");
			return;
		}
		// The argument overwrites any existing phyID. StackPercentsTimerThread.registerResPercent
		// uses this value as the map key, so a later completePercent or getResPercentInfo lookup
		// by the same phyID finds the entry.
		percentInfo.setPhyID(phyID);
		StackPercentsTimerThread.registerResPercent(stackID, percentInfo);
		
		LOGGER.debug("Leave SoftwarePercentMgtImpl.registPercent");
	}

	public void completePercent(String stackID, PercentInfo percentInfo) {
		LOGGER.debug("Enter SoftwarePercentMgtImpl.completePercent in stackID({}), percentInfo={}",
						new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.error("SoftwarePercentMgtImpl.registPercent miss required parameter, percentID is null");
			return;
		}
		if (percentInfo == null
				|| StringHelper.isNullOrEmpty(percentInfo.getPhyID())) {
			LOGGER.error("SoftwarePercentMgtImpl.registPercent miss required parameter, phyID is null or empty");
			return;
		}
		
		PercentCommon.completeResPercent(stackID, percentInfo);
		
		LOGGER.debug("Leave SoftwarePercentMgtImpl.completePercent");
	}

	public void updatePercent(PercentInfo percentInfo) {
		LOGGER.debug("Enter SoftwarePercentMgtImpl.updatePercent");

		// A null entry is only logged. The shared update logic is a new PercentCommon created on
		// each call.
		if(percentInfo == null){
			LOGGER.warn("updatePercent error, percent info is null");
			return;
		}
		
		new PercentCommon().updatePercent(percentInfo);
		
		LOGGER.debug("Leave SoftwarePercentMgtImpl.updatePercent");
	}

}
