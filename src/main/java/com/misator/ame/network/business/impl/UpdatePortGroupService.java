/*
 * Updates the status of one port group row from a validated update request, failing unless the
 * table update reports exactly one affected row.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;

public class UpdatePortGroupService extends PortGroupCommonService {

    private AppLogger LOGGER = AppLogger.getInstance(CreatePortGroupService.class);

    /**
     * A null request or one whose check() fails is rejected before the database is touched. The
     * accessor's return value must equal 1; zero or any other value raises StackException 5100003,
     * so updating a missing row fails as well.
     */
    public void updateResourceStatus(ResourceUpdateParamsInfo updateInfo) throws StackException {
        LOGGER.debug("enter the method updateResourceStatus(). updateInfo is: {}", updateInfo);

        if (null == updateInfo || !updateInfo.check()) {
            LOGGER.error("Update PortGroup Status failed, invalid portgroupid");
            throw new StackException(5100003, "portgroupid is invalid.");
        }

        int iRet = PORT_GROUP_DAO.updatePortGroupStatus(updateInfo);
        if (1 != iRet) {
            LOGGER.error("updateResourceStatus update failed, single DB operator effective number is bigger than one!");
            throw new StackException(5100003, "resourceStatusDao update failed.");
        }

        LOGGER.debug("leave the method updateResourceStatus");
        return;
    }
}
