/*
 * Removes a virtual load balancer from a stack by deleting only its stack-to-resource relation
 * record of type GM::Vlb. delete passes the stack id from the environment and the physical
 * resource id to the private helper that runs the DAO call.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * DeleteVlbImpl</p>
 * 
 */
public class DeleteVlbImpl extends VlbCommonImpl {
    
    private AppLogger LOGGER = AppLogger.getInstance(DeleteVlbImpl.class);
    // 获取StackResourceRelationDaoImpl
    private final StackResourceRelationDaoImpl STACK_RELATION_DAO = DaoFactory
            .getDaoObject(StackResourceRelationDaoImpl.class);
    
    
    /**
     * delete
     * @param resourcePhyID resourcePhyID
     * @param stackEnv stackEnv
     * @param forceDelete forceDelete
     * @throws StackException
     */
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete) throws StackException { 
        // stackEnv must not be null, since its stack id is read first.
        deleteStackRelation(stackEnv.getStackId(), resourcePhyID, "GM::Vlb");
     }
    

    /**
     * deleteStackRelation
     * @param stackId stackId
     * @param resourceId resourceId
     * @param resourceType resourceType
     * @throws StackException
     */
    private void deleteStackRelation(String stackId, String resourceId, String resourceType) throws StackException {
        LOGGER.info("Delete Stack-Vlb Relation: stackId={}, resourceId={}, resourceType={}",
                new Object[]{stackId, resourceId, resourceType});
        try {
            STACK_RELATION_DAO.delete(stackId, resourceId, resourceType);
        } catch (DBOperatorException e) {
            LOGGER.error("Delete Stack-Vlb Relation failed.", e);
            // A database failure is rethrown as StackException 5100003 with the original exception
            // kept as the cause.
            throw new StackException(5100003,
                    "Delete Stack Relation failed", e);
        }
    }
    
}
