package com.misator.ame.percent.business.itfc;

import com.misator.ame.percent.business.model.PercentInfo;

/**
 * <p>Description: 进度服务接口</p>
 */
public interface IPercentMgt {
	
	/**
	 * 平台侧申请初始化进度
	 * @param stackID 资源编码
	 * @param phyID 物理ID
     * @param percentInfo 进度信息对象
	 */
	public void registPercent(String stackID, String phyID, PercentInfo percentInfo);
	
	/**
	 * 平台侧完成进度
	 * @param percentID 进度ID
	 * @param percentInfo 进度信息
	 */
	public void completePercent(String percentID, PercentInfo percentInfo);
	
	/**
	 * 平台侧更新进度
	 * @param percentInfo 进度信息对象
	 */
	public void updatePercent(PercentInfo percentInfo);
}
