/*
 * Writes a VM template's status through the inherited DAO. updateResourceStatus rejects invalid
 * parameters with 5100003, runs one status update and requires exactly one affected row.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;

public class UpdateVmTemplateService extends VmTemplateCommonService {
    private final AppLogger LOGGER = AppLogger.getInstance(UpdateVmTemplateService.class);

    /**
     * 更新vmtemplate模板在数据库里的资源状态
     * @param updateInfo 用于更新vm资源在数据库里的专属结构体
     * @throws StackException 入参非法或数据库更新失败
     */
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        LOGGER.debug("enter the method updateResourceStatus(). updateInfo : {}", updateInfo);
        if (null == updateInfo || !updateInfo.check()) {
            LOGGER.error("Update PortGroup Status failed, invalid vmTemplateId");
            throw new StackException(5100003, "vmTemplateId is invalid.");
        }
        int iRet = VM_TEMPLATE_DAO.updateVmTemplateStatus(updateInfo);
        // Row counts of 0 and of two or more both fail; for example, when no row matches, the
        // count is 0 and the call throws 5100003.
        if(1 != iRet) {
            LOGGER.error("updateResourceStatus update failed, single DB operator effective number is bigger than one!");
            throw new StackException(5100003, "resourceStatusDao update failed.");
        }
        LOGGER.debug("leave the method updateResourceStatus(), vmTemplate");
    }
}
