/*
 * Starts a stack's resources one batch at a time on its own thread. Each map in createOrder is a
 * batch whose keys are physical IDs and whose values are passed to getCloudResourceInstance.
 * startStackTask submits one Callable per entry to a fixed pool sized maxStartSize and waits for
 * every Future of a batch before moving on. It stops at the first batch that reports an error.
 * updateStack writes START_FAILED with an error code, or RUNNING after the last batch, and records
 * the app-level log.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class StartStackAsync extends Thread
{
    private final AppLogger LOGGER = AppLogger.getInstance(StartStackAsync.class);
    private StackDaoImpl stackDao = (StackDaoImpl)DaoFactory.getDaoObject(StackDaoImpl.class);
    /**
     * Ordered list of batches; a batch's entries start concurrently, but a later batch starts only
     * after every entry of the earlier one has finished.
     */
    private List<Map<String, String>> createOrder;
    /**
     * Size of the per-run executor; a value of 0 or less makes startStackTask log and return
     * without touching the stack status.
     */
    private int maxStartSize;
    private StackEnvironment stackEnv;
    
    public StartStackAsync(String threadName, StackEnvironment stackEnv, List<Map<String, String>> createOrder, int maxStartSize)
    {
        super(threadName);
        this.stackEnv = stackEnv;
        this.createOrder = createOrder;
        this.maxStartSize = maxStartSize;
    }
    
    @Override
    public void run()
    {
        String threadName = this.getName();
        LOGGER.info("StartStackTask run, threadName:{}", threadName);
        startStackTask();
        LOGGER.info("StartStackTask run finished, threadName:{}", threadName);
        return;
    }
    
    private void startStackTask()
    {
        if (null == stackEnv)
        {
            LOGGER.error("StartStackTask error, stackEnv is null");
            return;
        }
        
        String stackID = stackEnv.getStackId();
        
        LOGGER.info("StartStackTask start, stackID:{}", stackID);
        
        // Returns before any executor exists, so nothing needs shutting down and no status is
        // written on this path.
        if (maxStartSize <= 0 || null == createOrder || StringHelper.isNullOrEmpty(stackID))
        {
            LOGGER.error("StartStackTask failed, wrong parameters："
                + " maxDeleteSize:{}, createOrder:{}, stackID:{}",
                new Object[]{maxStartSize, createOrder, stackID});
            return;
        }
        
        List<Future<Exception>> taskList = null;
        // With maxStartSize 30 and a batch of 50 entries, 30 tasks run at once and the other 20
        // wait in the pool's queue.
        ExecutorService executor = Executors.newFixedThreadPool(maxStartSize);
        
        //获取CloudResourceManagerImpl
        ICloudResourceManager crmgr = CloudResourceManagerImpl.getInstance();
        if (null == crmgr)
        {
            LOGGER.error("StartStackTask failed, get cloudResourceManagerImpl is null");
            
            // 5100003 is the generic failure code this class uses whenever no more specific
            // StackException code is available.
            updateStack(stackID, StackStatus.START_FAILED, 5100003, null);
            
            executor.shutdown();
            return;
        }
        
        //多线程启动资源，每个Order 里面的资源都需要启动成功后，才能继续
        for (Map<String, String> phys : createOrder)
        {
            // A null batch is skipped and does not count as a failure.
            if (null == phys)
            {
                LOGGER.info("StartStackTask error, get null phys by order, stackID:{}, try to skip", stackID);
                continue;
            }

            taskList = startResource(phys, executor, crmgr);

            // 获取切片内资源的启动结果，记录错误码
            int errorCode = 0;
            String[] params = null;

            // The loop never breaks, so the last failing Future decides the code. If the first
            // task returns a StackException and a later one a plain Exception, errorCode ends as
            // 5100003.
            for (Future<Exception> task : taskList)
            {
                Exception result = null;
                try
                {
                    // get blocks until the task ends; it throws only if the Callable itself threw,
                    // such as a runtime exception outside its catch blocks, and that counts as
                    // failure 5100003.
                    result = task.get();
                }
                catch (Exception e)
                {
                    LOGGER.error("StartStackTask error in get result", e);
                    errorCode = 5100003;
                    continue;
                }

                if (null != result)
                {
                    // 有一个线程返回异常，任务就应该停，但是执行器不能马上关闭，要等上面的线程都执行完了，才能关闭
                    LOGGER.error("StartStackTask error, stackID " + stackID, result);

                    if (result instanceof StackException)
                    {
                        int tmpCode = ((StackException) result).getErrorCode();
                        params = ((StackException) result).getParams();
                        // A StackException carrying code 0 is mapped to 5100003 so the errorCode
                        // != 0 check below still sees the failure.
                        errorCode = (tmpCode == 0) ? 5100003 : tmpCode;
                    }
                    else
                    {
                        errorCode = 5100003;
                    }
                }
            }

            // A failed batch ends the run; resources started in earlier batches are not stopped
            // here, and later batches are never submitted.
            if (errorCode != 0)
            {
                updateStack(stackID, StackStatus.START_FAILED, errorCode, params);

                LOGGER.error("StartStackTask failed, stack:{}", stackEnv);

                executor.shutdown();
                return;
            }
        }
        
        // RUNNING is reached only when every batch passed; an empty createOrder also ends here and
        // sets RUNNING.
        executor.shutdown();
        
        updateStack(stackID, StackStatus.RUNNING, 0, null);
       
        LOGGER.info("StartStackTask finish, stackID:{}", stackID);
    }
    
    
    // 多线程启动切片内所有资源
    private List<Future<Exception>> startResource(final Map<String, String> phys, ExecutorService executor,
            final ICloudResourceManager crmgr)
    {
        // Submits one Callable per key and returns the Futures in key-set order without waiting.
        // Each Callable reports failure by returning the exception instead of throwing it, and
        // returns null on success.
        final String stackID = stackEnv.getStackId();
        
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        
        Set<String> keys = phys.keySet();
 
        for (final String key : keys)
        {
            Future<Exception> task = executor.submit(
                new Callable<Exception>(){
                    public Exception call(){
                        LOGGER.info("StartStackResourceTask start, stackID:{}, phyID:{}",
                                new Object[]{stackID, key});
                            
                        // The map value selects the resource implementation; a null result is
                        // reported as a plain Exception, which the caller turns into 5100003.
                        ICloudResource cloudResource = crmgr.getCloudResourceInstance(phys.get(key));
                        
                        StackResourceInfo info = null;
                        if (null == cloudResource)
                        {
                            LOGGER.error("StartStackResourceTask failed, cloudResource is null");
                            return (new Exception("StartStackResourceTask failed, cloudResource is null, stackID:"
                                    + stackID + ", phyID:" + key));
                        }
                        
                        try
                        {
                            // Confirms the resource record exists before starting it; a
                            // DBOperatorException is returned as is and, not being a
                            // StackException, maps to 5100003.
                            info = cloudResource.selectByPhysicalID(stackID, key);
                        }
                        catch (DBOperatorException e)
                        {
                            LOGGER.error("Select stackResource failed in StartStackTask, DB error, stackID:{}, phyID:{}",
                                    new Object[]{stackID, key});
                            
                            return (e);
                        }
                        
                        if (null == info)
                        {
                            LOGGER.error("Cannot find resource, stackID:{}, phyID:{} in StartStackTask",
                                    new Object[]{stackID, key});
                            return (new Exception("StartStackTask failed, Cannot find resource, stackID:"
                                    + stackID + ", phyID:" + key));
                        }

                        try
                        {
                            // A StackException thrown here keeps its own code and params, which
                            // the caller copies into the stack status.
                            cloudResource.start(key, stackEnv);
                        }
                        catch (StackException e)
                        {
                            LOGGER.error("startResource error in StartStackTask, stackID:{}, phyID:{} in StartStackTask",
                                    new Object[]{stackID, key});
                            return (e);
                        }
                        catch (Exception e)
                        {
                            LOGGER.error("StartResource error in StartStackTask, stackID:{}, phyID:{} in StartStackTask",
                                    new Object[]{stackID, key});
                            return (e);
                        }

                        LOGGER.info("StartStackResourceTask finish, stackID:{}, phyID:{}",
                                new Object[]{stackID, key});
 
                        return null;
                    }
                });
            taskList.add(task);
        }
        return taskList;
    }
    
    /**
     * Writes the status and code through stackDao.update, passing DELETE_IN_PROGRESS and true as
     * its further arguments, then records the app-level log. The log is written even when the
     * update throws DBOperatorException.
     */
    private void updateStack(String stackID, StackStatus stackStatus,
            int errorCode, String[] params)
    {
        LOGGER.info("Enter updateStack, stackID : {}, stackStatus : {}, errorCode{}",
                new Object[]{stackID, stackStatus, errorCode});

        int updateResult = 0;
        // Only the stack ID is set among the constructor arguments; status and error code are set
        // just below.
        StackInfo stackInfo = new StackInfo(null, null, stackID, null);
        stackInfo.setStackStatus(stackStatus);
        stackInfo.setStackStatusErrorCode(errorCode);

        try
        {
            // 更新stack状态失败没办法处理，拿到错误号后打日志就可以了
            updateResult = stackDao.update(stackInfo, params, StackStatus.DELETE_IN_PROGRESS, true);
        }
        catch (DBOperatorException e)
        {
            // 更新数据库失败，也不能阻断启动栈的流程
            LOGGER.error("UpdateStack in StartStackTask error, DB error, try to ignore, stackID " 
                    + stackID, e);
        }
        
    	// Reads whatever creation end time stackInfo holds after the update call; the message
    	// comes from the error code and params, with code 0 and null params for RUNNING.
    	RecordAppLevelLog.updateStartOrStopAppLog(stackEnv.getStackId(), stackStatus, stackInfo.getCreationEndTime(),
    			ErrorMsgHelper.getErrorMsg(errorCode, params));

        // updateResult stays 0 when the update threw.
        LOGGER.debug("UpdateStack in StartStackTask finish, updateResult:{}", updateResult);
    }
}
