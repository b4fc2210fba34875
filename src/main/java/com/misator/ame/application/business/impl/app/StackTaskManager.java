/*
 * Recovery routine for stop operations left unfinished. It selects every stack stored with
 * STOP_IN_PROGRESS status, sets each one back to RUNNING in the database, and then issues a fresh
 * stop for it through ApplicationServiceCore. Failures are logged and never rethrown.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.model.QueryStackRequest;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.StopStackRequest;
import com.misator.ame.deployment.itfc.stack.model.response.StopStackResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public final class StackTaskManager {
    /**
     * A shared DAO instance used by the static method; the cast assumes the factory returns a
     * StackDaoImpl.
     */
    private static final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
    
    private static final AppLogger LOGGER = AppLogger.getInstance(StackTaskManager.class);

    private StackTaskManager() {}
    /**
     * Restarts the stop task of stacks left in STOP_IN_PROGRESS status. <br>
     */
    public static void dealUnCompleteStopStackTasks() {
        LOGGER.debug("Enter dealUnCompleteStopStackTasks()");
        QueryStackRequest req = new QueryStackRequest();
        req.setStatus(StackStatus.STOP_IN_PROGRESS);
        List<StackInfo> stackInfos = null;
        try {
            // If the query fails, the whole pass is abandoned before any stack is touched.
            stackInfos = STACK_DAO.select(req, null, null);
        }catch (DBOperatorException e) {
            LOGGER.error("DBException accured when get stop in progress stacks! DBOperatorException e",e);
            return;
        }catch (StackException e) {
            LOGGER.error("DBException accured when get stop in progress stacks! StackException e", e);
            return;
        }
        // A null or empty result means there is nothing to recover.
        if(!StringHelper.isNullOrEmpty(stackInfos)){
            for(StackInfo info : stackInfos){
                if(info != null){
                    try {
                        // The status is reset to RUNNING before stopStack is called. If this
                        // update fails, the stack is skipped and stays in STOP_IN_PROGRESS.
                        STACK_DAO.updateStatus(info.getStackID(), StackStatus.RUNNING, null, null, null);
                    }catch (DBOperatorException e) {
                        LOGGER.error("DBException accured when update stack status from STOP_IN_PROGRESS to RUNNING, statckID = {}" + info.getStackID(),e);
                        continue;
                    }
                    // The stop request is built from the stored user ID and stack ID, and its
                    // second argument is left null.
                    StopStackRequest stopReq = new StopStackRequest(info.getUserID(), null, info.getStackID());
                    ApplicationServiceCore core = new ApplicationServiceCore();
                    StopStackResponse res = core.stopStack(stopReq);
                    // A non-zero result is only logged, with no retry. A null response is not
                    // treated as a failure.
                    if(res != null && res.getResult() != 0){
                        LOGGER.error("Stack unComplete stop stack task failed, stackId = {}", info.getStackID());
                    }
                }
            }
        }
        LOGGER.debug("Leave dealUnCompleteStopStackTasks()");
    }
    
}
