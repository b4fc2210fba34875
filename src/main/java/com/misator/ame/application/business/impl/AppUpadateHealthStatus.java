/*
 * Periodically refreshes the stored health status of stacks whose status is RUNNING or STOPED.
 * Each run first selects those stacks and then writes "--" through updateAppHealthyStatus. It then
 * asks StackInspectImpl for each stack's VMs, turns the stack and its VMs into an InstanceInfo,
 * and stores that health status under the stack id. Any exception in the loop is logged and ends
 * the run, so stacks after the failing one keep "--" until a later run.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.app.StackInspectImpl;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.business.util.thread.ThreadImp;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class AppUpadateHealthStatus extends ThreadImp
{

    /**
     * Logger shared by every run; it is registered under AppUpdateTimer.class, so these messages
     * appear under that class's name.
     */
    private static AppLogger LOGGER = AppLogger.getInstance(AppUpdateTimer.class);
    
    public AppUpadateHealthStatus(String threadName,long interval)
    {
        super(threadName,interval);
    }
    
    protected void routine() throws Throwable
    {
        try
        {
            // A null result means the database query failed, and an empty list means no stack
            // matched; either way the run does nothing more.
            List<StackInfo> stackInfos = getRuningAndStopStack();
            if(null== stackInfos || stackInfos.isEmpty())
            {
                LOGGER.debug("stackInfos:{} is empty",stackInfos);
                return;
            }
            StackDaoImpl stackDao = (StackDaoImpl)(DaoFactory.getDaoObject(StackDaoImpl.class));
            StackInspectImpl stackInspectImpl = new StackInspectImpl();
            for (StackInfo stackInfo : stackInfos)
            {
                if(null==stackInfo)
                {
                    LOGGER.error("stackInfo is null, so no need to update stack status");
                    continue;
                }
                // Stays null when the VM lookup throws StackException; the null is still passed on
                // to getInstanceInfoFromStackInfo, so a failed lookup does not skip the stack.
                List<VmInfoIrm> vmInfosInStack=null;
                try
                {
                    vmInfosInStack = stackInspectImpl.getVmInfosInStack(stackInfo.getStackName());
                }
                catch(StackException e)
                {
                    LOGGER.error("AppUpadateHealthStatus: getVmInfosInStack() error.stackName",stackInfo.getStackName());
                }
                InstanceInfo instanceInfo=stackInspectImpl.getInstanceInfoFromStackInfo(stackInfo,vmInfosInStack);
                // Runs once per stack; an exception here leaves the loop, so later stacks in the
                // list are not updated in this run.
                stackDao.updateAppHealthyStatusByStackId(instanceInfo.getHealthStatus(),stackInfo.getStackID());
            }
        }
        catch(Exception e)
        {
            LOGGER.error("update AppUpadateHealthStatus exception",e);
        }
        
        
    }
    
    /**
     * Returns the matching stacks, or null if either database call throws DBOperatorException. The
     * "--" write comes after the select, so if the select fails nothing is written, while a
     * failure in the write discards the already selected list.
     */
    private List<StackInfo> getRuningAndStopStack()
    {
        StackDaoImpl stackDao = (StackDaoImpl)(DaoFactory.getDaoObject(StackDaoImpl.class));
        List<StackInfo> stackInfos = null;
        try
        {
            List<String> statusList = new ArrayList<>();
            statusList.add(StackStatus.RUNNING.toString());
            statusList.add(StackStatus.STOPED.toString());
            stackInfos = stackDao.selectByStackStatus(statusList);
            //update health status to unknown before it is updated
            stackDao.updateAppHealthyStatus("--");
        }
        catch(DBOperatorException e)
        {
            LOGGER.error("exception:STACK_DAO.selectByStackStatus:" + StackStatus.RUNNING.toString()+StackStatus.STOPED.toString(), e);
            return null;
        }
        
        return stackInfos;
    }

}
