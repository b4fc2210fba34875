/*
 * Periodically finds the stacks whose status is CREATE_IN_PROGRESS and reports each one to the
 * remote VM service through updateApp with that same status. The static updateApp builds an
 * UpdateAppStatusResquest holding the stack id, the status and the current UTC time, and sends it
 * through RemoteInstFactory. updateApp handles every failure itself: invalid input, an exception
 * from the remote call, a null response or a result code other than SUCCESS is logged and the
 * method returns, so callers get no error signal. Because of this, one failed stack does not stop
 * the loop over the others.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.request.UpdateAppStatusResquest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.ResultCodeIRMOnly;

import java.util.ArrayList;
import java.util.List;

import org.wcc.appServer.thread.ThreadImp;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class AppUpdateTimer extends ThreadImp
{

    /**
     * Static logger shared by all instances and by the static updateApp.
     */
    private static AppLogger LOGGER = AppLogger.getInstance(AppUpdateTimer.class);
    
    public AppUpdateTimer(String threadName,long interval)
    {
        super(threadName,interval);
    }
    
    protected void routine() throws Throwable
    {
        try
        {
            // Null means the query failed and empty means no stack is in progress; both end the
            // run quietly.
            List<StackInfo> stackInfos=getRunningStack();
            if(null== stackInfos || stackInfos.isEmpty())
            {
                LOGGER.debug("stackInfos:{} is empty",stackInfos);
                return;
            }
            for (StackInfo stackInfo : stackInfos)
            {
                if(null==stackInfo)
                {
                    LOGGER.error("stackInfo is null, so no need to update stack status");
                    continue;
                }
                
               // The status sent is always CREATE_IN_PROGRESS, because getRunningStack selects
               // only stacks in that state.
               updateApp(stackInfo.getStackID(), StackStatus.CREATE_IN_PROGRESS.toString());
                
            }
        }
        catch(Exception e)
        {
            LOGGER.error("update app exception",e);
        }
        
        
    }
    
    /**
     * Despite its name, this selects only CREATE_IN_PROGRESS stacks; on DBOperatorException it
     * logs the error and returns null instead of throwing.
     */
    private List<StackInfo> getRunningStack()
    {
        StackDaoImpl stackDao = (StackDaoImpl)(DaoFactory.getDaoObject(StackDaoImpl.class));
        List<StackInfo> stackInfos = null;
        try
        {
            List<String> statusList = new ArrayList<>();
            statusList.add(StackStatus.CREATE_IN_PROGRESS.toString());
            
            stackInfos = stackDao.selectByStackStatus(statusList);
        }
        catch(DBOperatorException e)
        {
            LOGGER.error("exception:STACK_DAO.selectByStackStatus:" + StackStatus.CREATE_IN_PROGRESS.toString(), e);
            return null;
        }
        return stackInfos;
    }

    /**
     * Can be called statically from outside the timer; it returns nothing, so success can only be
     * seen in the logs.
     */
    public static void updateApp(String stackID, String appStatus) {
        LOGGER.info("Enter updateApp, stackID : {}, appStatus : {}", new Object[]{stackID, appStatus});
        // A null or empty id or status stops the method before any request is built or sent.
        if (StringHelper.isNullOrEmpty(stackID) || StringHelper.isNullOrEmpty(appStatus)) {
            LOGGER.error("stackID:{}, appStatus:{} invalid", new Object[]{stackID, appStatus});
            return;
        }
        UpdateAppStatusResquest req = new UpdateAppStatusResquest();
        req.setAppId(stackID);
        req.setAppStatus(appStatus);
        // The update time is taken when the request is built, not when the remote side handles it.
        req.setAppUpdateTime(DateTimeHelper.getCurrentUTCTime());
        IrmResponse resp = null;
        // Both catch branches log the error and return, so no exception from the remote call
        // reaches the caller.
        try {
            resp = RemoteInstFactory.getVMServiceInst().updateAppStatus(req);
        } catch (ResourceOperationException e) {
            LOGGER.error("RemoteInstFactory.getVMServiceInst().updateAppStatus exception for req:" + req, e);
            return;
        } catch (Exception e) {
            LOGGER.error("RemoteInstFactory.getVMServiceInst().updateAppStatus exception for req:" + req, e);
            return;
        }
        if (null == resp) {
            LOGGER.error("resp is null, req:{}", req);
            return;
        }
        // Only ResultCodeIRMOnly.SUCCESS counts as success; any other code, including a null code,
        // is logged as a failure.
        if (!ResultCodeIRMOnly.SUCCESS.equals(resp.getResultCode())) {
            LOGGER.error("resp.getResultCode():{} is failed, req:{}", new Object[]{resp.getResultCode(), req});
            return;
        }

        LOGGER.debug("update stack status to irm successful. req:{}", req);
    }
}
