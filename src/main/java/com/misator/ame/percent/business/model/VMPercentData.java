/*
 * Estimates the total duration of deploying one VM. The estimate adds a fixed deploy time, an
 * install-channel time when any software or post script is present, a time per post script and
 * each software entry. The constructor and setSoftwareTimes keep softwareNum in step with the
 * list, and sumTime changes only when calSumTime runs.
 */
package com.misator.ame.percent.business.model;

import java.util.List;

public class VMPercentData {
	private String name;
	private int postCmdNum;
	private int softwareNum;
	private List<Double> softwareTimes;
	private long sumTime;
	private double deployVmRate;
	
	public VMPercentData(String name, List<Double> softwareTimes, int postCmdNum) {
		this.name = name;
		this.softwareTimes = softwareTimes;
		this.postCmdNum = postCmdNum;
		softwareNum = (null == softwareTimes) ? 0 : softwareTimes.size();
	}
	
	/**
	 * Returns the last result of calSumTime, or 0 before it is first called.
	 */
	public long getSumTime() {
		return sumTime;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param postCmdNum the postCmdNum to set
	 */
	public void setPostCmdNum(int postCmdNum) {
		this.postCmdNum = postCmdNum;
	}
	/**
	 * 脚本执行次数
	 */
	public int getPostCmdNum() {
		return postCmdNum;
	}
	
	/**
	 * 计算总的耗时
	 */
	public long calSumTime() {
		long openInstallingChannel = 0;
		if ((postCmdNum + softwareNum) > 0) {
			openInstallingChannel = PercentCommon.OPEN_INSTALL_CHANNEL_TIME; // 软件安装时才使用主控通道
		}
		
		// For 2 scripts and times [300000.0, null]: 600000 + 900000 + 240000, then +300000, plus
		// 600000 for the null entry, gives 2640000 ms.
		sumTime = PercentCommon.DEPLOY_VM_TIME + openInstallingChannel + (postCmdNum * PercentCommon.RUN_POST_SCRIPT_TIME);
		if (null != softwareTimes) {
			for (Double size : softwareTimes) {
				if (null != size) {
					// The compound assignment casts the double sum back to long, dropping any
					// fraction.
					sumTime +=  size;
				} else {
					sumTime += PercentCommon.DEPLOY_VM_TIME; //没有获取到size值，先使用默认10分钟估计
				}
			}
		}
		return sumTime;
	}
	
	public void setSoftwareTimes(List<Double> softwareSizes) {
		this.softwareTimes = softwareSizes;
		if (null == softwareSizes) {
			softwareNum = 0;
		} else {
			softwareNum = softwareSizes.size();
		}
	}
	
	/**
	 * @return the softwareSizes
	 */
	public List<Double> getSoftwareTimes() {
		return softwareTimes;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VMPercentData [name=");
		builder.append(name);
		builder.append(", postCmdNum=");
		builder.append(postCmdNum);
		builder.append(", softwareNum=");
		builder.append(softwareNum);
		builder.append(", softwareTimes=");
		builder.append(softwareTimes);
		builder.append(", sumTime=");
		builder.append(sumTime);
		builder.append(", deployVmRate=");
		builder.append(deployVmRate);
		builder.append("]");
		return builder.toString();
	}
	
}
