/*
 * Shares the user check and table lookup used by the port group services: a null user or empty
 * user ID is rejected with StackException 5100001, and any failure of the accessor lookup is
 * wrapped in StackException 5100003.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.network.repository.PortGroupDBAccessor;
import com.misator.ame.network.repository.db.model.PortGroupBean;
import com.misator.ame.user.business.model.UserInfo;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class PortGroupCommonService {

    private AppLogger LOGGER = AppLogger.getInstance(PortGroupCommonService.class);
    
    /**
     * Each instance obtains its accessor from DaoFactory on construction; subclasses use it
     * directly for their own queries.
     */
    protected PortGroupDBAccessor PORT_GROUP_DAO = (PortGroupDBAccessor) DaoFactory.getDaoObject(PortGroupDBAccessor.class);
    
    protected void checkUserInfo(UserInfo user) throws StackException {
        if (user == null) {
            LOGGER.error("User info is null!");
            throw new StackException(5100001);
        }
        if (StringHelper.isNullOrEmpty(user.getUserID())) {
            LOGGER.error("User name or user role is empty!");
            throw new StackException(5100001);
        }
    }
    
    /**
     * Whatever the accessor returns, including null, is passed back unchanged; describe treats
     * null as a missing record.
     */
    protected PortGroupBean select(String resourceId) throws StackException {
        try {
            return PORT_GROUP_DAO.select(resourceId);
        } catch (Exception e) {
            LOGGER.error("Describe port group failed, resourceId = " + resourceId, e);
            throw new StackException(5100003, "Describe port group failed", e);
        }
    }
}
