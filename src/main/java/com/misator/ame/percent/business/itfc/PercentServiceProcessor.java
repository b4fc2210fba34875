package com.misator.ame.percent.business.itfc;

import com.misator.ame.common.constants.PercentType;

/**
 * Entries are addressed by stackID plus phyID, whereas IPercentMgt passes a PercentInfo object;
 * timeAtlmt is the duration estimate.
 */
public interface PercentServiceProcessor {

    /**
     * 注册进度
     * 
     * @param stackID stackID
     * @param phyID phyID
     * @param type type
     * @param timeAtlmt 时长
     */
    void registPercent(String stackID, String phyID, PercentType type, long timeAtlmt);
    
    /**
     * 完成进度
     * 
     * @param stackID  stackID
     * @param phyID phyID
     */
    void completePercent(String stackID, String phyID);
    
    /**
     * 更新进度
     * 
     * @param stackID  stackID
     * @param phyID phyID
     */
    void updatePercent(String stackID, String phyID);
    
}
