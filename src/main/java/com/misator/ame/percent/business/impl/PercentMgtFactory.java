/*
 * Maps a PercentType to a new progress manager of the matching kind. Each call creates a fresh
 * instance, and any type outside the four cases yields null.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.percent.business.itfc.IPercentMgt;

/**
 * function:业务进度代理工厂
 * Detail:
 */
public class PercentMgtFactory {

	public static IPercentMgt getPercentMgt(PercentType percentType) {
		switch (percentType)
		{
			case PERCENT_VM_APPLY: {
				return new VmPercentMgtImpl();
			}
			case PERCENT_CMD_EXCUTE: {
				return new CommandPercentMgtImpl();
			}
			case PERCENT_PRE_INSTALL: {
				return new PreInstallPercnetMgtImpl();
			}
			case PERCENT_SOFTWARE_INSTALL: {
				return new SoftwarePercentMgtImpl();
			}
		}
		
		return null;
	}

}
