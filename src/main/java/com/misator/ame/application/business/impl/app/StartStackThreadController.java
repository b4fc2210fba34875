/*
 * Queues a stack start on a static pool shared by every instance, capped by
 * maxnum_startstack_in_progress. The queued job only creates and starts a StartStackAsync thread
 * and then returns. The pool's size therefore limits concurrent submissions, not how many
 * StartStackAsync threads run at once. If submission fails, updateStack marks the stack
 * START_FAILED with 5100003.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class StartStackThreadController
{
    private final AppLogger LOGGER = AppLogger.getInstance(StartStackThreadController.class);
    private String stackID;
    private List<Map<String, String>> createOrder;
    private StackEnvironment stackEnv;
    
    /**
     * One pool is shared by all controller instances, sized by maxnum_startstack_in_progress with a
     * default of 10.
     */
    private static final ExecutorService startStackExecutor = Executors.
            newFixedThreadPool(AppPropertyHelper.getAppIntProperties("maxnum_startstack_in_progress", 10));
    /**
     * Used only by updateStack when submission fails.
     */
    private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
    
	/**
	 * Passed to StartStackAsync as its per-stack pool size, default 30; read once per instance.
	 */
	private final int maxStartResourceNum = AppPropertyHelper.getAppIntProperties("maxnum_startstack_simultaneous_threads", 30);

    /**
     * An empty stack ID is only logged; the instance is still built and startStackTask can still
     * be called. A null stackEnv throws at the first line.
     */
    public StartStackThreadController(String threadName, StackEnvironment stackEnv, List<Map<String, String>> createOrder){
        this.stackID = stackEnv.getStackId();
        this.createOrder = createOrder;
        this.stackEnv = stackEnv;
        
        LOGGER.debug("start start stack, threadName : {}, stackID : {}", new Object[]{threadName, stackID});
        
        if (StringHelper.isNullOrEmpty(stackID)){
            LOGGER.error("start stack required parameter is null or empty, stackID : {}", stackID);
            return;
        }
    }
    
    public void startStackTask()
    {
        // Locks the StopStackThreadController class object, so submissions here are serialized
        // with any code that synchronizes on that same class.
        synchronized(StopStackThreadController.class)
        {
            try
            {
                startStackExecutor.submit(
                        new Callable<Exception>()
                        {
                            public Exception call()
                            {
                                // If the pool has been shut down, the job returns without starting
                                // a thread and the status is left as it is.
                                if (startStackExecutor.isShutdown())
                                {
                                    LOGGER.error("startStackExecutor is shutdown");
                                    return null;
                                }
                                
                                Exception result = null;

                                try
                                {
                                    StartStackAsync startStackTask = 
                                            new StartStackAsync("StartStack[" + stackID + "]", stackEnv, 
                                                    createOrder, maxStartResourceNum);
                                    // start returns right away; the Future that submit returns is
                                    // discarded, so nothing here sees the thread's outcome.
                                    startStackTask.start();
                                    return result;
                                }
                                catch (Exception e)
                                {
                                    LOGGER.error("start stack failed.", e);
                                }
                                
                                return null;
                            }
                        });
            }
            catch (RejectedExecutionException e)
            {
                LOGGER.error("start stack task is rejected", e);
                
                // The caller set START_IN_PROGRESS before this point, so this moves the stack out
                // of that state.
                updateStack(StackStatus.START_FAILED, 5100003);
            }
            catch (Exception e)
            {
                LOGGER.error("start stack task is rejected", e);

                updateStack(StackStatus.START_FAILED, 5100003);
            }
        }
    }
    
    /**
     * Makes the same DAO update as StartStackAsync's updateStack but with no params and no
     * app-level log; a DBOperatorException is logged and ignored.
     */
    private void updateStack(StackStatus stackStatus, int code){
        LOGGER.info("Enter updateStack, stackStatus : {}, errorCode : {}", new Object[]{stackStatus, code});
		
        try
        {
			StackInfo stackInfo = new StackInfo(null, null, stackEnv.getStackId(), null);
            stackInfo.setStackStatus(stackStatus);
            stackInfo.setStackStatusErrorCode(code);
            // 更新stack状态失败没办法处理，拿到错误号后打日志就可以了
			STACK_DAO.update(stackInfo, null, StackStatus.DELETE_IN_PROGRESS, true);
        }
        catch (DBOperatorException e)
        {
            // 更新数据库失败，也不能阻断启动栈的流程
            LOGGER.error("UpdateStack in StartStackTask error, DB error, , try to ignore, stackID " + stackEnv.getStackId(), e);
        }

        LOGGER.debug("Leave updateStack");
	}
}
