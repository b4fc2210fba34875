/*
 * Updates the stored status of one VM instance resource through the database accessor inherited
 * from VmInstanceCommonService. updateResourceStatus validates the input with its own check
 * method, writes it, and treats any affected row count other than exactly one as a failure.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;

/**
 * 
 *         更新资源状态服务
 */
public class UpdateVmInstanceService extends VmInstanceCommonService {

     private final AppLogger LOGGER = AppLogger
     .getInstance(UpdateVmInstanceService.class);
    /**
     * 更新资源状态接口，内部模块调用
     * 
     * @param updateInfo 待更新的资源状态信息
     * @throws StackException 参数无效或更新异常
     */
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        LOGGER.debug("enter the method updateResourceStatus(). updateInfo : {}", updateInfo);
        // Null input and input whose check() returns false are both rejected with code 5100003.
        boolean pass = (updateInfo != null && updateInfo.check());
        if (!pass) {
            LOGGER.error("Update VMInstance Status failed, invalid vmid");
            throw new StackException(5100003, "vmid is invalid.");
        }

        // 2.更新资源信息表中的状态数据--Update
        int iRet = vmDbAccess.updateVmInstanceStatus(updateInfo);
        // Zero rows and more than one row both fail, so success means exactly one record changed.
        if (1 != iRet) {
            LOGGER.error("updateResourceStatus update failed, single DB operator effective number is bigger than one!");
            throw new StackException(5100003,
                    "resourceStatusDao update failed.");
        }
        // 3.结束返回
        LOGGER.debug("leave the method updateResourceStatus(). vmid is : {}, iRet is : {} ",
                new Object[] {updateInfo.getResourceId(), Integer.valueOf(iRet)});
    }

}
