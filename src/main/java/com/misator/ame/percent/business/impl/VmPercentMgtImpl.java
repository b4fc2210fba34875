/*
 * Handles platform-side progress for VMs. Registration checks the stack and physical IDs, fills in
 * a default PercentInfo when none is given, stamps the physical ID on it and hands it to
 * StackPercentsTimerThread keyed by stackID. Completion and update change a PercentInfo in place
 * through PercentCommon. All three methods are synchronized on the instance, so calls through one
 * instance never overlap. completePercent relies on the phyID that registration stamps on the
 * object.
 */
package com.misator.ame.percent.business.impl;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.percent.business.itfc.IPercentMgt;
import com.misator.ame.percent.business.model.PercentCommon;
import com.misator.ame.percent.business.model.PercentInfo;

import org.wcc.framework.log.AppLogger;

/**
 * <p>Description: VM平台进度服务接口</p>
 */
public class VmPercentMgtImpl implements IPercentMgt {
    private AppLogger LOGGER = AppLogger.getInstance(VmPercentMgtImpl.class);
    
    /**
     * 平台侧申请初始化进度
     * @param stackID 资源编码
     * @param phyID 物理ID
     * @param percentInfo 进度信息
     */
    public synchronized void registPercent(String stackID, String phyID, PercentInfo percentInfo) {
    	LOGGER.debug("Enter register stackID={}, phyID={}, percentInfo={}", stackID, phyID, percentInfo);
    	
    	// 对资源ID, 物理id进行非空校验
    	if ((true == StringHelper.isNullOrEmpty(stackID)) || (true == StringHelper.isNullOrEmpty(phyID))) {
            // Invalid input is only logged, and the method returns without registering or
            // throwing.
            LOGGER.error("VmPercentMgtImpl.registPercent miss required parameter, percentID or physical id is null");
            return;
        } 
    	
    	// 申请资源时，如果进度信息对象为空，则是非部署业务
    	if (null == percentInfo) {
    		// No info means a non-deploy request: the default estimate is 10 × 60000 = 600000 ms,
    		// with the VM apply type.
    		percentInfo = new PercentInfo(PercentType.PERCENT_VM_APPLY, 10 * PercentCommon.MSEL_PER_MINUTE);
    	}
    	
    	// Overwrites any phyID already on the object, because completePercent rejects an info
    	// whose phyID is null or empty.
    	percentInfo.setPhyID(phyID);
		// 注册到资源百分比定时进度管理线程
    	StackPercentsTimerThread.registerResPercent(stackID, percentInfo);
		
        return;
    }
    
    /**
     * 平台侧完成进度
     * @param stackID 资源编码
     * @param percentInfo 进度信息
     */
    public synchronized void completePercent(String stackID, PercentInfo percentInfo) {
    	LOGGER.debug("Enter VmPercentMgtImpl.completePercent, stackID={}, percentInfo={}", stackID, percentInfo);

    	// 对资源ID进行非空校验
    	if (true == StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("VmPercentMgtImpl.registPercent miss required parameter, percentID is null");
            return;
        } 
    	
    	// 对物理ID进行非空校验
    	if ((null == percentInfo) || (true == StringHelper.isNullOrEmpty(percentInfo.getPhyID()))) {
            // A null info is caught before its phyID is read, so neither case reaches
            // completeResPercent, which dereferences the object without a check.
            LOGGER.error("VmPercentMgtImpl.registPercent miss required parameter, phyID is null or empty");
            return;
        }
        
    	// 修改百分比为完成
         PercentCommon.completeResPercent(stackID, percentInfo);
         
        LOGGER.debug("Leave VmPercentMgtImpl.completePercent percentInfo={}", percentInfo);
        return;
    }
    
    /**
     * 平台侧更新进度
     * @param percentInfo 进度信息
     */
    public synchronized void updatePercent(PercentInfo percentInfo) {
    	LOGGER.debug("Enter VmPercentMgt.updatePercent. {}", percentInfo);
    	
    	if (null == percentInfo) {
    		LOGGER.warn("updatePercent error, percent info is null");
    		return;
    	} 
    	PercentCommon common = new PercentCommon();
    	// A fresh PercentCommon per call holds no progress state; the progress fields are changed
    	// on percentInfo itself, so the returned reference is not kept.
    	common.updatePercent(percentInfo);
    	
    	LOGGER.debug("Leave VmPercentMgt.updatePercent info: {}", percentInfo);
        return;
    }
    
}
