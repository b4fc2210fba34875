/*
 * Holds the progress constants and the two steps that move a PercentInfo. The timed step grows the
 * fraction by interval over estimated time and caps it at 0.99, and completion jumps it to 1. Both
 * steps mutate the passed object, so a running task stays below done until completion is called.
 */
package com.misator.ame.percent.business.model;

import org.wcc.framework.log.AppLogger;

public class PercentCommon {
	private AppLogger LOGGER = AppLogger.getInstance(PercentCommon.class);

	public static final String PERCENT_ZERO = "0/100";
	public static final String PERCENT_SLASH = "/";
	public static final int I_MIN_PERCENT = 0;
	public static final int I_MAX_PERCENT = 99;
	
	public  static final int MULTIPLICAND_PERCNET = 100;// 进度乘以的系数
	public static final double COMPLETE_PERCENT = 1; // 完成进度

	/**
	 * Time constants are in milliseconds; for example, DEPLOY_VM_TIME is 600000 and
	 * OPEN_INSTALL_CHANNEL_TIME is 900000.
	 */
	public static final long MSEL_PER_MINUTE =  60 * 1000L;
	public static final long DEPLOY_VM_TIME = 10 * MSEL_PER_MINUTE;
	public static final long OPEN_INSTALL_CHANNEL_TIME = 15 * MSEL_PER_MINUTE;
	public static final long RUN_POST_SCRIPT_TIME = 2 * MSEL_PER_MINUTE;
	
	public static final long INSTALL_SOFTWARET_AVG_TIME = 10 * MSEL_PER_MINUTE;
	public static final long INSTALL_SOFTWARET_BASE_TIME = 2 * MSEL_PER_MINUTE;
	public static final double WIN_SIZE_PER_MIN = (double)1024 * 15;
	public static final double LINUX_SIZE_PER_MIN = (double)1024 * 30;

	public static final double MAX_PERCENT = 0.99;
	public static final double MIN_PERCENT = 0.0;

	/**
	 * 完成vm服务进度
	 * 
	 * @param stackID  资源编码
	 * @param percentInfo 进度信息
	 */
	public static void completeResPercent(String stackID ,PercentInfo percentInfo) {
		percentInfo.setCurPercent(COMPLETE_PERCENT);
        percentInfo.setEscTime(percentInfo.getTime());
        // Delta is the jump to done, so 0.6 before gives 0.4; oldPercent is read here before the
        // next line overwrites it.
        percentInfo.setDeltaPercent(COMPLETE_PERCENT - percentInfo.getOldPercent());
        percentInfo.setOldPercent(COMPLETE_PERCENT);
	}

	/**
	 * 更新进度
	 * @param info
	 * @return
	 */
	public PercentInfo updatePercent(PercentInfo info) {
		if (null == info) {
			LOGGER.warn("updatePrecent error, percent info is null");
			return info;
		}
		// Exact comparison works because completion stores this same constant.
		if(info.getCurPercent() == COMPLETE_PERCENT) {
			//进度完成不更新直接返回
			return info;
		}
		long interval = info.getInterval();
		if (0 == interval) {
			interval = 10000;
		}
		
		double percentDelta = 0.0;
		try {
			// With interval 10000 and time 600000, each call adds about 0.0167; from 0, the cap is
			// hit on the 60th call.
			percentDelta = (double) interval / (double) info.getTime();
		} catch (ArithmeticException ae) {
			return null;
		} catch (Exception e) {
			return null;
		}
		double per = 0.0;
		per = info.getOldPercent() + percentDelta;
		// The result is clamped to [0, 0.99]; a zero time makes the delta infinite, and this clamp
		// turns that into 0.99.
		per = (per > MAX_PERCENT) ? MAX_PERCENT : per;
		per = (per < MIN_PERCENT) ? MIN_PERCENT : per;
		
		info.setDeltaPercent(percentDelta);
		info.setOldPercent(per);
		info.setCurPercent(per);
		info.setEscTime(info.getEscTime() + interval);
	
		return info;
	}
}
