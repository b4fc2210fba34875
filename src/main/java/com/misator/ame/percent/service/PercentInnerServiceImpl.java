/*
 * Implements the inner percent service by forwarding each call unchanged to a
 * PercentServiceProcessorImpl that each service instance creates for itself; no checks or logging
 * are added here.
 */
package com.misator.ame.percent.service;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.percent.business.impl.PercentServiceProcessorImpl;
import com.misator.ame.percent.business.itfc.PercentServiceProcessor;
import com.misator.ame.percent.itfc.PercentInnerService;

public class PercentInnerServiceImpl implements PercentInnerService {
 // 定义变量供业务逻辑进行初始化
    PercentServiceProcessor processor = new PercentServiceProcessorImpl();
   
    @Override
    public void registPercent(String stackID, String phyID, PercentType type, long timAtlmt) {
        // The duration passes through unconverted, so its unit is whatever the processor expects.
        processor.registPercent(stackID, phyID, type, timAtlmt);
    }
    
    @Override
    public void completePercent(String stackID, String phyID) {
        processor.completePercent(stackID, phyID);
    }

    @Override
    public void updatePercent(String stackID, String phyID) {
        processor.updatePercent(stackID, phyID);
    }
}
