package com.misator.ame.percent.itfc;

import com.misator.ame.common.constants.PercentType;

/**
 * Callers identify an entry by stackID plus phyID; timeOut is the duration estimate given at
 * registration.
 */
public interface PercentInnerService {
    /**
     * 注册百分比服务
     * @param stackID ID
     * @param phyID phyID
     * @param type 类型
     * @param timeOut 时长
     */
    void registPercent(String stackID, String phyID, PercentType type, long timeOut);

    /**
     * 完成百分比服务
     * @param stackID ID
     * @param phyID phyID
     */
    void completePercent(String stackID, String phyID);

    /**
     * 更新百分比服务
     * @param stackID ID
     * @param phyID phyID
     */
    void updatePercent(String stackID, String phyID);

}
