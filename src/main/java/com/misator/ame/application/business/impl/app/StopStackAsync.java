package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.wcc.appServer.thread.ThreadImp;
import org.wcc.framework.AppProperties;
import org.wcc.framework.business.util.thread.task.TaskExecutor;
import org.wcc.framework.business.util.thread.task.TaskImp;
import org.wcc.framework.business.util.thread.task.TaskRunException;
import org.wcc.framework.business.util.thread.task.TaskThreadPool;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Stops the resources of a stack level by level, starting from the last level. The resources
 * of one level are stopped in parallel, and the next level is only handled when all of them
 * have been stopped successfully.
 */

public class StopStackAsync extends ThreadImp {

    /**
     * Each map in resources is one level: the key is the stack resource id and the value is the
     * resource type given to getCloudResourceInstance.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(StopStackAsync.class);

    private ICloudResourceManager resMgr = CloudResourceManagerImpl.getInstance();

    private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    private List<Map<String, String>> resources;

    private String stackResourceId;

    private ICloudResource resource;

    private TaskExecutor te;

    private StackEnvironment stackEnv;

    /**
     * Stays null unless a level fails, then holds that level's params for the DB update and the
     * error message.
     */
    private String[] params = null;

    /**
     * StopStackAsync
     * 
     * @param threadName
     * @param resources
     * @param stackEnv
     */
    public StopStackAsync(String threadName, List<Map<String, String>> resources,
            StackEnvironment stackEnv) {
        super(threadName);
				this.resources = resources;
				this.stackEnv = stackEnv;
        this.setCycleMode(ThreadImp.CycleMode.MANUAL);
				int threadSize = 30;
				// The default is 60 * 30 * 1000 = 1,800,000. The L suffix keeps the product a
				// long.
				long maxThreadTime = 60 * 30 * 1000L;
				try {
            // get thread size
						threadSize = AppProperties.getAsInt("resource_stopping_max_num");
						if (threadSize <= 0) {
                LOGGER.error("System var stopstack_max_simultaneous_threads must be a positive nubmer:{}",
                        threadSize);
								threadSize = 30;
            }
				} catch (Exception e) {
            LOGGER.error("Cannot find the system var deletestack_max_simultaneous_threads", e);
        }
				try {
            // get thread max wait time
						maxThreadTime = AppProperties.getAsInt("stop_resource_task_max_time");
            if (maxThreadTime <= 0) {
                LOGGER.error("System var stop_resource_task_max_time must be a positive nubmer:{}",
                        maxThreadTime);
								maxThreadTime = 60 * 30 * 1000L;
            }
				} catch (Exception e) {
            LOGGER.error("Cannot find the system var stop_resource_task_max_time", e);
        }
        // prepare the thread environment
				TaskThreadPool workpool = new TaskThreadPool(threadSize, threadSize, maxThreadTime,
						true, new ThreadPoolExecutor.CallerRunsPolicy());
				this.te = new TaskExecutor(workpool);

    }

    @Override
    protected void routine() throws StackException {

        // Returns without touching the stack status, so the status set by the caller is kept.
        if (resources == null || stackEnv == null) {
            LOGGER.error("resource or stackEvn is null, can not stop stack.");
            return;
        }

				int size = resources.size();
				LOGGER.debug("Stop stack begin, stackID = {}, resources size = {}",
						new String[]{stackEnv.getStackId(), String.valueOf(size)});

        // handle the levels from the last one, the resources of each level are run in parallel
        // and joined by runRoutineParalleJoin() before the next level starts
        for (int i = size - 1; i > -1; i--) {
            Map<String, String> resMap = resources.get(i);
            // A null or empty level is skipped and is not counted as a failure.
            if (resMap == null || resMap.isEmpty()) {
                continue;
            }

            // A new context per level, shared by all tasks of that level, so a failure is only
            // checked for the level just run.
            StopTaskContext context = new StopTaskContext();

            // put the resources into threads
            for (Map.Entry<String, String> entry : resMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                // resource and stackResourceId are fields overwritten for every entry. Each task
                // gets the current values at construction.
                resource = resMgr.getCloudResourceInstance(entry.getValue());
                stackResourceId = entry.getKey();
                // An unknown type ends the whole stop. Tasks already added for this level are not
                // run, because runRoutineParalleJoin is not reached.
                if (resource == null) {
                    LOGGER.error("Can not find resource, resourceType = {}", entry.getValue());

                    // no need to set errorCode & errorMessage in the stackInfo,
                    // it will be done in the updateStack method.
                    this.updateStack(StackStatus.STOP_FAILED, 5100003);

                    return;
                }
                TaskImp subRoutine = new StopResourceTask(stackResourceId, resource, stackEnv,
                        context);
                te.addSubRoutine(subRoutine);
            }

            // run the resource threads and wait, then get the errorMessage
            try {
                // Blocks until every task of this level has finished, so the next level never
                // starts early.
                te.runRoutineParalleJoin();
            } catch (TaskRunException e) {
                LOGGER.error("Start stop resource thread failed, stack:" + stackEnv, e);
                    
                // if running the threads failed, update stack status
                this.updateStack(StackStatus.STOP_FAILED, 5100003);
                return;
            }

            // Checked only after the join, when all tasks have written to the context.
            if (context.isStopFailed()) {
                // stop resource failed
                LOGGER.error("Stop resource failed, stack:{}", stackEnv);
                params = context.getParams();
                this.updateStack(StackStatus.STOP_FAILED, context.getErrorCode());

                return;
            }
    
        }

        // all resources stopped, update stack status
        this.updateStack(StackStatus.STOPED, 0);
        
    }
    
    /**
     * Title:updateStack Description:Update stack status and error code in DB, and record the app log
     * 
     * @param stackStatus
     * @param code
     */
    private void updateStack(StackStatus stackStatus, int code) {
        LOGGER.info("Enter updateStack, stackStatus : {}, errorCode : {}",
                new Object[]{stackStatus, Integer.valueOf(code)});
        // Only the stack id, status and error code are set on this object.
        StackInfo stackInfo = new StackInfo(null, null, stackEnv.getStackId(), null);
        stackInfo.setStackStatus(stackStatus);
        stackInfo.setStackStatusErrorCode(code);
        try {
            // A DB failure is only logged. The app log below is still recorded.
            STACK_DAO.update(stackInfo, params, StackStatus.DELETE_IN_PROGRESS, true);
        } catch (DBOperatorException e) {
            LOGGER.error(
                    "UpdateStack in StartStackTask error, DB error, , try to ignore, stackID "
                            + stackEnv.getStackId(), e);
        }
        RecordAppLevelLog.updateStartOrStopAppLog(stackEnv.getStackId(), stackStatus,
                stackInfo.getCreationEndTime(), ErrorMsgHelper.getErrorMsg(code, params));
        LOGGER.debug("Leave updateStack");

    }

    
		
}
