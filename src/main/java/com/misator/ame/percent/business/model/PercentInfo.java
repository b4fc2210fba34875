/*
 * Mutable progress record for one resource, holding estimated and elapsed time in milliseconds,
 * progress fractions from 0 to 1 and the step interval. PercentCommon reads time and interval and
 * writes oldPercent, curPercent, deltaPercent and escTime. The object is passed by reference, so
 * those writes are seen by every holder.
 */
package com.misator.ame.percent.business.model;

import com.misator.ame.common.constants.PercentType;

/**
 * <p>Description: 进度信息数据模型</p>
 */
public class PercentInfo {
	
	private PercentType percentType; // 进度类型
	private String phyID;             // 对应资源的phyID
	private double rate;
	/**
	 * Estimated total in ms and the divisor of each progress step; at 0, a single update jumps
	 * straight to the 0.99 cap.
	 */
	private long time; // 预估时间
	/**
	 * updatePercent and completeResPercent keep it equal to curPercent, so it holds the value the
	 * next step starts from.
	 */
	private double oldPercent;  // 本次更新之前百分比, 0-1.0
	private double curPercent;  // 当前百分比, 0-1.0
	/**
	 * Grows by the effective interval on each update and is set to time on completion.
	 */
	private long escTime;       //已用时长
	private int dbPercent;
	/**
	 * Size of the last step; on completion it is 1 minus the fraction reached before.
	 */
	private double deltaPercent;
	/**
	 * updatePercent reads zero as 10000 ms.
	 */
	private long interval;

	/**
	 * Leaves every field at zero or null, including time and phyID.
	 */
	public PercentInfo() {
		
	}
	
	/**
	 * phyID stays null until setPhyID is called, which registration does.
	 */
	public PercentInfo(PercentType percentType, long time) {
		this.percentType = percentType;
		this.time = time;
	}
	
	/**
	 * 预估时间
	 * @param times ms
	 */
	public void setTime(long times) {
		this.time = times;
	}
	public long getTime() {
		return time;
	}
	
	/**
	 * @param escTime the escTime to set
	 */
	public void setEscTime(long escTime) {
		this.escTime = escTime;
	}

	/**
	 * @return the escTime
	 */
	public long getEscTime() {
		return escTime;
	}

	/**
	 * 进度加法偏移值
	 * @param rate 百分比
	 */
	public void setRate(double rate) {
		this.rate = rate;
	}

	public PercentType getPercentType() {
		return percentType;
	}

	public void setPercentType(PercentType percentType) {
		this.percentType = percentType;
	}

	public double getDeltaPercent() {
		return deltaPercent;
	}

	public void setDeltaPercent(double deltaPercent) {
		this.deltaPercent = deltaPercent;
	}

	public String getPhyID() {
		return phyID;
	}

	public void setPhyID(String phyID) {
		this.phyID = phyID;
	}

	public long getInterval() {
		return interval;
	}

	public int getDbPercent() {
		return dbPercent;
	}

	public void setDbPercent(int dbPercent) {
		this.dbPercent = dbPercent;
	}

	/**
	 * 设置增加的百分比时间间隔，为0时按10000ms计算
	 * @param interval the interval to set
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public double getRate() {
		return rate;
	}
	
	/**
	 * @param oldPercent the oldPercent to set
	 */
	public void setOldPercent(double oldPercent) {
		this.oldPercent = oldPercent;
	}

	/**
	 * @return the oldPercent
	 */
	public double getOldPercent() {
		return oldPercent;
	}

	/**
	 * @return the curPercent
	 */
	public double getCurPercent() {
		return curPercent;
	}

	/**
	 * @param curPercent the curPercent to set
	 */
	public void setCurPercent(double curPercent) {
		this.curPercent = curPercent;
	}

	/**
	 * Lists every field except dbPercent, for use in log lines.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PercentInfo [ ");
		builder.append("type=");
		builder.append(percentType);
		builder.append(", phyID=");
		builder.append(phyID);
		builder.append(", rate=");
		builder.append(rate);
		builder.append(", interval=");
		builder.append(interval);
		builder.append(", deltaPercent=");
		builder.append(deltaPercent);
		builder.append(", cur=");
		builder.append(curPercent);
		builder.append(", times=");
		builder.append(time);
		builder.append(", oldPercent=");
		builder.append(oldPercent);
		builder.append(", escTime=");
		builder.append(escTime);
		builder.append("]");
		return builder.toString();
	}
	
}
