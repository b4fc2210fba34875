/*
 * Removes a VM template from a stack in two ordered steps: first the stack-to-resource relation
 * row of type GM::VmTemplate, then the template row by physical id. A DB failure in either step
 * becomes StackException 5100003, and a failure in the first step stops the second.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.exceptions.StackException;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class DeleteVmTemplateService extends VmTemplateCommonService {
    private final AppLogger LOGGER = AppLogger.getInstance(CreateVmTemplateService.class);
    private final StackResourceRelationDaoImpl STACK_RELATION_DAO = (StackResourceRelationDaoImpl) DaoFactory
            .getDaoObject(StackResourceRelationDaoImpl.class);

    /**
     * Null inputs are logged and the method returns without throwing or deleting anything.
     */
    public void delete(String resourcePhyID, StackEnvironment stackEnv, boolean forceDelete) throws StackException {
        if (null == resourcePhyID || null == stackEnv) {
            LOGGER.error("input parameter properties or stackEnv is null.");
            return;
        }
          
        deleteStackRelation(stackEnv.getStackId(), resourcePhyID, "GM::VmTemplate");

        try {
            // This delete runs only after the relation row was removed successfully.
            VM_TEMPLATE_DAO.delete(resourcePhyID);
        } catch (DBOperatorException e) {
            LOGGER.error("vmtemplateDao.delete(templateTable) exception. templateTable=" + resourcePhyID, e);
            throw new StackException(5100003, "resouceBodyDao.delete DBOperatorException.",
                    e);
        }
    }
    
    /**
     * Deletes by the combination of stack id, resource id and type, wrapping a DBOperatorException
     * together with its cause.
     */
    private void deleteStackRelation(String stackId, String resourceId, String resourceType)
            throws StackException {
        LOGGER.info("Delete Stack-VmTemplate Relation: stackId={}, resourceId={}, resourceType={}",
                new Object[]{stackId, resourceId, resourceType});
        try {
            STACK_RELATION_DAO.delete(stackId, resourceId, resourceType);
        } catch (DBOperatorException e) {
            LOGGER.error("Delete Stack Relation failed.", e);
            throw new StackException(5100003, "Delete Stack Relation failed", e);
        }

    }


}
