/*
 * Removes a network resource's records from the database: first its port group row by physical id,
 * then the relation row tying it to the stack, matched by stack id, that id and the type
 * "GM::Network". No IRM call is made, so the network itself is left in place. Each database
 * failure is rethrown as StackException 5100003.
 */
package com.misator.ame.network.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * 网络模块删除资源
 */
public class DeletePortGroupService extends PortGroupCommonService {
    private AppLogger LOGGER = AppLogger.getInstance(DeletePortGroupService.class);

    /**
     * The relation DAO is obtained from DaoFactory once per service instance.
     */
    private final StackResourceRelationDaoImpl STACK_RELATION_DAO =
            (StackResourceRelationDaoImpl) DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class);

    /**
     * 删除资源
     *
     * @param resourcePhyID 网络ID
     * @param stackEnv 云服务实例
     * @param forceDelete 是否强制删除
     * @throws StackException   删除失败
     */
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete) throws StackException {
        // 1. 删除我们自己的DB
        try {
            // If this delete fails, the exception stops the method, so the stack relation row is
            // not touched.
            PORT_GROUP_DAO.delete(resourcePhyID);
        }
        catch (DBOperatorException e) {
            LOGGER.error("Delete port group failed, resourceId = " + resourcePhyID, e);
            throw new StackException(5100003, "Delete port group failed", e);
        }
        try {
            // stackEnv is dereferenced without a check and must be non-null; a failure here leaves
            // the port group row already deleted by the step above.
            STACK_RELATION_DAO.delete(stackEnv.getStackId(), resourcePhyID, "GM::Network");
        }
        catch (DBOperatorException e) {
            LOGGER.error("Delete Stack Relation failed.", e);
            throw new StackException(5100003, "Delete Stack Relation failed", e);
        }
    }
}
