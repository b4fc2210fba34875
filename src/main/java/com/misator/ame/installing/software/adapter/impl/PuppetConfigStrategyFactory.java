/*
 * Picks the manifest builder for a node's OS: only OsType.Linux gets the Linux strategy, and any
 * other value, null included, gets the Windows one.
 */
package com.misator.ame.installing.software.adapter.impl;

import com.misator.ame.installing.itfc.model.OsType;

/**
 * 根据节点的操作系统类型生成不同puppet配置文件内容
 */
public class PuppetConfigStrategyFactory {
	
	public static PuppetConfigurationStrategy createStrategy(OsType nodeOSType){
		if (nodeOSType == OsType.Linux) {
			return new LinuxPuppetConfigurationStrategy();
		}
		else{
			return new WindowsPuppetConfigurationStrategy();
		}
	}

}
