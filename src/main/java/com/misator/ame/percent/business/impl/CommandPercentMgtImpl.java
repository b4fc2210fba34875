/*
 * Manages progress entries for command execution: it checks the identifiers, fills in a default
 * entry when needed, and hands each entry to StackPercentsTimerThread, which files it under its
 * stack, or to PercentCommon for completion and updates. Registration must come after the stack
 * itself is registered with the timer thread, because the entry is only accepted into a stack that
 * already exists.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentCommon;
import com.misator.ame.percent.business.model.PercentInfo;

import org.wcc.framework.log.AppLogger;

/**
 * function:Command Execution Progress Management
 * Detail:
 */
public class CommandPercentMgtImpl implements IPercentMgt {

	private AppLogger LOGGER = AppLogger.getInstance(CommandPercentMgtImpl.class);
	

	/**
	 * Both ids are required. A missing percentInfo is replaced by a command-type entry whose time
	 * is 2*60*1000 = 120000. The phyID argument always overwrites any phyID already on the entry,
	 * since it becomes the entry's key in the stack's map.
	 */
	public void registPercent(String stackID, String phyID, PercentInfo percentInfo) {
		LOGGER.debug("Enter CommandPercentMgtImpl.registPercent in stackID({}), percentInfo={}",
						new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)
				|| StringHelper.isNullOrEmpty(phyID)) {
			LOGGER.warn("CommandPercentMgtImpl.registPercent miss required parameter, percentID or phyID is null");
			return;
		}
		if (percentInfo == null) {
			LOGGER.warn("percentInfo is null, create a new percent info");
			percentInfo 
					= new PercentInfo(PercentType.PERCENT_CMD_EXCUTE, 2*60*1000L);
		}
		percentInfo.setPhyID(phyID);
		StackPercentsTimerThread.registerResPercent(stackID, percentInfo);
		LOGGER.debug("Leave CommandPercentMgtImpl.registPercent");
	}

	/**
	 * Needs the phyID stored on the entry, because completion is keyed by it rather than by a
	 * separate argument.
	 */
	public void completePercent(String stackID, PercentInfo percentInfo) {
		LOGGER.debug("Enter CommandPercentMgtImpl.completePercent in stackID({}), percentInfo={}",
						new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.warn("CommandPercentMgtImpl.registPercent miss required parameter, percentID is null");
			return;
		}
		if (percentInfo == null
				|| StringHelper.isNullOrEmpty(percentInfo.getPhyID())) {
			LOGGER.warn("CommandPercentMgtImpl.registPercent miss required parameter, phyID is null or empty");
			return;
		}

		PercentCommon.completeResPercent(stackID, percentInfo);

		LOGGER.debug("Leave CommandPercentMgt.completePercent");
	}

	public void updatePercent(PercentInfo percentInfo) {
		LOGGER.debug("Enter CommandPercentMgtImpl.updatePercent");
		
		if(percentInfo == null){
			LOGGER.warn("updatePercent error, percent info is null");
			return;
		}
		
		new PercentCommon().updatePercent(percentInfo);

		LOGGER.debug("Leave CommandPercentMgtImpl.updatePercent");
	}
}
