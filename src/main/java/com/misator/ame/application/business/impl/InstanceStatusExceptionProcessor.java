/*
 * A Runnable that marks one stack as EXCEPTION in the database, identified by the ID given to its
 * constructor. run delegates to updateInstance, which rethrows any DB failure as a
 * RuntimeException. run then catches that exception and logs it, so a failed update never leaves
 * the thread by exception.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 *<p>
 * Description: The processor use only for exception deal.   <br>
 */
public class InstanceStatusExceptionProcessor  implements Runnable {

    private final AppLogger LOGGER = AppLogger.getInstance(InstanceStatusExceptionProcessor.class);

    private StackDaoImpl instanceDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
    private String instanceID;
    private StackStatus instanceStatus;
    private Map<String, String> reasonMap; 

    public InstanceStatusExceptionProcessor(String instanceID, StackStatus instanceStatus, Map<String, String> reasonMap)
    {
        this.instanceID = instanceID;
        this.instanceStatus = instanceStatus;
        this.reasonMap = reasonMap;
    }
    
    @Transactional
    public void run() {
        LOGGER.info("InstanceStatusExceptionProcessor.run: enter.");
        try {
            updateInstance();
        }catch(Exception e) {
            LOGGER.error("InstanceStatusExceptionProcessor.run: can not update instance status. ", e);
            // The failure is only logged, so callers running this on another thread get no signal
            // that the status was not updated.
            return;
        }
        LOGGER.info("InstanceStatusExceptionProcessor.run: out.");
    }    
    
    @Transactional
    protected void updateInstance() {
        
        try {
            // Passes null for the three remaining update arguments, so only the EXCEPTION status
            // is supplied for the stack.
            instanceDao.updateStatus(instanceID, StackStatus.EXCEPTION,null,null,null);
        }catch (Exception e) {
            LOGGER.error("InstanceStatusExceptionProcessor.updateInstance: "
                + "DB exception. update instance(" + instanceID + ") status exception.");
            throw new RuntimeException(e);
        }
        
    }
}
