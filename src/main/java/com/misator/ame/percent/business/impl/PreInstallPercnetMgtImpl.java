/*
 * Manages pre-installation progress entries. It differs from the command and software managers in
 * how it treats phyID: an id already on the entry wins, and the argument only fills a gap. Entries
 * go to StackPercentsTimerThread on registration and to PercentCommon for completion and periodic
 * updates.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentCommon;
import com.misator.ame.percent.business.model.PercentInfo;

import org.wcc.framework.log.AppLogger;

/**
 * function:预装软件进度管理
 * Detail:
 */
public class PreInstallPercnetMgtImpl implements IPercentMgt {

	private AppLogger LOGGER =
			AppLogger.getInstance(PreInstallPercnetMgtImpl.class);

	public void registPercent(String stackID, String phyID, PercentInfo percentInfo) {
		LOGGER.debug("Enter PreInstallPercnetMgtImpl.registPercent in stackID({}), percentInfo={}",
				new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.warn("PreInstallPercnetMgtImpl.registPercent miss required parameter, percentID is null");
			return;
		}
		if(percentInfo == null){
			// A missing entry gets a pre-install default whose time is 15*60*1000 = 900000,
			// computed in int arithmetic, which holds that value.
			percentInfo = new PercentInfo(PercentType.PERCENT_PRE_INSTALL,15*60*1000);
		}
		// Order matters here: the argument is applied first, and the call is rejected only when
		// both the entry and the argument lack a phyID, for example an entry phyID of null and an
		// empty argument.
		if (StringHelper.isNullOrEmpty(percentInfo.getPhyID())) {
			percentInfo.setPhyID(phyID);
		}
		if (StringHelper.isNullOrEmpty(percentInfo.getPhyID())) {
			LOGGER.warn("PreInstallPercnetMgtImpl.registPercent miss required parameter, physical id is null");
			return;
		}
		
		StackPercentsTimerThread.registerResPercent(stackID, percentInfo);

		LOGGER.debug("Leave PreInstallPercnetMgtImpl.registPercent");
	}

	public void completePercent(String stackID, PercentInfo percentInfo) {
		LOGGER.debug("Enter PreInstallPercnetMgtImpl.completePercent, stackID={}, percentInfo={}",
				new Object[]{stackID, percentInfo});
		if (StringHelper.isNullOrEmpty(stackID)) {
			LOGGER.error("PreInstallPercnetMgtImpl.registPercent miss required parameter, percentID is null");
			return;
		}
		// Completion needs the phyID stored on the entry, since that is the key under which the
		// entry was registered in its stack.
		if (percentInfo == null
				|| StringHelper.isNullOrEmpty(percentInfo.getPhyID())) {
			LOGGER.error("PreInstallPercnetMgtImpl.registPercent miss required parameter, phyID is null or empty");
			return;
		}
		
		PercentCommon.completeResPercent(stackID, percentInfo);
		
		LOGGER.debug("Leave PreInstallPercnetMgtImpl.completePercent");
	}

	public void updatePercent(PercentInfo percentInfo) {
		LOGGER.debug("Enter PreInstallPercnetMgtImpl.updatePercent");

		if(percentInfo == null){
			LOGGER.warn("updatePercent error, percent info is null");
			return;
		}
		
		new PercentCommon().updatePercent(percentInfo);
		
		LOGGER.debug("Leave PreInstallPercnetMgtImpl.updatePercent");
	}

	

	

}
