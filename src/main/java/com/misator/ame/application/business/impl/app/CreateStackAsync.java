/*
 * Creates a stack's resources on a dedicated thread, in waves that follow the deployment
 * template's dependency topology. run takes the per-stack "create" token from StackToken and calls
 * createStackTask. Whatever the outcome, it then releases that token and drops the stack from the
 * percentage cache. createStackTask asks the topology for ready nodes and runs each one in a fixed
 * thread pool. It waits for the whole wave, writes each returned value into the template JSON and
 * removes finished nodes so that dependents become ready. A hard failure ends the run at once,
 * output-only failures are reported after the last wave, and otherwise the stack is saved as
 * RUNNING through saveSatck.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.impl.AppUpdateTimer;
import com.misator.ame.application.business.impl.applog.RecordAppLevelLog;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.TaskDaoImpl;
import com.misator.ame.application.repository.db.model.TaskBean;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.JsonHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.AppOpType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.percent.business.impl.StackPercentsTimerThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Each instance handles one stack and one template, and runs once when the caller starts the
 * thread.
 */
public class CreateStackAsync extends Thread {
    private final AppLogger LOGGER = AppLogger.getInstance(CreateStackAsync.class);

    private StackDaoImpl stackDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
    private final DeploymentTemplate template;
    private final StackEnvironment stackEnv;
    /**
     * Chooses REPAIR_FAILED over CREATE_FAILED on every failure path; success is RUNNING either
     * way.
     */
    private final boolean isRepair;
    private TaskDaoImpl taskDao = (TaskDaoImpl) DaoFactory.getDaoObject(TaskDaoImpl.class);

    /**
     * Only stores the arguments; no work happens until start() runs run() on the new thread.
     */
    public CreateStackAsync(String threadName, DeploymentTemplate template, StackEnvironment stackEnv, boolean isRepair) {
        super(threadName);
        this.template = template;
        this.stackEnv = stackEnv;
        this.isRepair = isRepair;
    }

    @Override
    public void run() {

        LOGGER.info("CreateStackAsync thread {} Run Start!", this.getName());

        try {
            // If the token cannot be placed, the StackException thrown here falls into the generic
            // catch below, so the stack is saved as failed with code 5100003.
            if(!StackToken.getInstance().putStackOp(stackEnv.getStackId(), "create")){
                LOGGER.error("CreateStack putStackOp StackInfo {} Failed! ", stackEnv);
                throw new StackException(5100003,"CreateStack putStackOp StackInfo Failed!");
            }
            // create topo node and process its own topo
            createStackTask(template, stackEnv);
        } catch (DBOperatorException e) {
            // A database error skips saveSatck entirely, so no status is written for the stack on
            // this path.
            LOGGER.error("CreateStack Failed! no need to call saveStack", e);
        } catch (Exception e) {
            LOGGER.error("CreateStack Failed, stack:{}", stackEnv);
            LOGGER.error("CreateStack Failed!", e);
            // The failure record carries only id and name, with code 5100003 and no message
            // parameters, whatever the actual exception was.
            StackInfo stackInfo = new StackInfo(null, null, stackEnv.getStackId(), stackEnv.getStackName());
            stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
            stackInfo.setStackStatus(isRepair ? StackStatus.REPAIR_FAILED : StackStatus.CREATE_FAILED);
            stackInfo.setStackStatusErrorCode(5100003);
            saveSatck(stackInfo,null);
        } finally {
            // The finally block also runs when putStackOp failed above, so removeStackOp is called
            // whether or not the token was taken.
            StackToken.getInstance().removeStackOp(stackEnv.getStackId(), "create");
            LOGGER.info("StackToken removeStackOp STACK_CREATE_OP from stackID:{} in Thread {}", stackEnv.getStackId(),
                this.getName());
            // remove stackId from stackPercent cache
            StackPercentsTimerThread.removePercent(stackEnv.getStackId());
        }

        LOGGER.info(" Thread {} Run Finish!", this.getName());
    }

    private void createStackTask(final DeploymentTemplate deploytemplate, final StackEnvironment stackEnvir) {
        LOGGER.debug("Enter createStackTask");
        StackInfo stackInfo = new StackInfo(null, null, stackEnvir.getStackId(), stackEnvir.getStackName());

        // the config for create process thread
        List<Future<Exception>> taskList = null;
        // Counts waves from 1; the environment shared by every task of a wave carries the current
        // number.
        int createOrder = 1;
        // Sets the pool size; a value of zero or less makes newFixedThreadPool throw, which run
        // reports as a failed stack.
        int maxThread = AppProperties.getAsInt("max_create_thread");
        // get output exceptions
        List<StackException> listOutputExceptions = Collections.synchronizedList(new ArrayList<>());
        // the list of Exeptions in the thread task
        List<Exception> listResExceptions = new ArrayList<>();
        
        // The pool is shared by all waves and is shut down on the first failure or after the last
        // wave.
        final ExecutorService executor = Executors.newFixedThreadPool(maxThread);
        // find TemplateResources
        Collection<TemplateResource> tReses = deploytemplate.getTopo().lookupReadyNode();
        // Recursion until no TemplateResource ready
        while (!tReses.isEmpty()) {
            // The token is put again before every wave; if that fails, the loop stops and
            // execution falls through to the output-failure or RUNNING save with only the waves
            // done so far.
            if(!StackToken.getInstance().putStackOp(stackEnv.getStackId(), "create")){
                LOGGER.error("createStackTask putStackOp StackInfo {} Failed! ", stackEnv.getStackId());
                break;
            }
            stackEnvir.setCreateOrder(createOrder);
            taskList = new ArrayList<>();
            for (final TemplateResource tRes : tReses) {
                // Each task returns null on success or skip, or returns the exception that stopped
                // the resource; only exceptions escaping these catches reach the Future as
                // ExecutionException.
                Future<Exception> task = executor.submit(new Callable<Exception>() {
                    @Override
                    public Exception call() {
                        // shutdown() still lets queued tasks run, so after a failure in this wave
                        // the remaining resources bail out here instead of being created.
                        if(executor.isShutdown()){
                            LOGGER.error("executor.isShutdown(), stack:{}, tRes.getKey:{}", stackEnv, tRes.getKey());
                            // creation already failed elsewhere, skip this resource
                            return null;
                        }
                        Exception result = null;
                        String value = null;
                        try {
                            // do createTemplateResource
                            value = tRes.getFactory().createTemplateResource(tRes, deploytemplate.getJson(), stackEnvir,
                                    deploytemplate.getTResMap());
                            // Only null counts as failure here; an empty string is accepted and
                            // written as the value.
                            if (value == null) {
                                // Will save exception, return
                                LOGGER.error("createTemplateResource return value is null!key:{},JSON:{}", tRes.getKey(),
                                        deploytemplate.getJson());
                                throw new StackException(5100003, "createTemplateResource return value is null!");
                            }
                            // Removing the node is what lets resources that depend on it appear in
                            // the next lookupReadyNode call.
                            deploytemplate.getTopo().removeNode(tRes);
                        } catch (StackException stackException) {
                            // error code 5102744 (output failure) is recorded but does not stop the creation
                            if (5102744 != stackException.getErrorCode()) {
                                // Any other StackException code becomes this task's result, and
                                // later decides the saved error code and message parameters for
                                // the whole stack.
                                LOGGER.error("deploytemplate.getTopo().removeNode exception.", stackException);
                                result = stackException;
                                return result;
                            } else {
                                // For an output failure the node is still removed and an empty
                                // value is written at its key, so dependent resources keep going.
                                value = "";
                                LOGGER.warn("get output failed.");
                                try {
                                    deploytemplate.getTopo().removeNode(tRes);
                                } catch (Exception e) {
                                    LOGGER.error("deploytemplate.getTopo().removeNode exception.", e);
                                    result = e;
                                    return result;
                                }
                               
                                // This list is synchronized because tasks of one wave add to it
                                // concurrently; if removeNode fails first, that error replaces
                                // this one as a hard failure.
                                listOutputExceptions.add(stackException);
                               
                            }
                        } catch (Exception e) {
                            LOGGER.error("deploytemplate.getTopo().removeNode exception.", e);
                            result = e;
                            return result;
                        }
                        // replace value in JSON, such as ID
                        JsonHelper.putKeyPath2Json(tRes.getKey(), value, deploytemplate.getJson());
                        // Later waves see this resource's value because it is written into the
                        // shared template JSON before the task returns.
                        LOGGER.debug("createTemplateResource replace !key: {} , value: {} ,JSON: {}", tRes.getKey(), value,
                                deploytemplate.getJson());

                        return result;

                    }
                });
                // save the result in taskList
                taskList.add(task);
            }
            // Futures are awaited in submit order, and every task of the wave is waited for even
            // after a failure, so nothing of this wave is still running when the stack is saved.
            for (Future<Exception> task : taskList) {
                Exception result = null;
                try {
                    // get throws on interruption or when the task itself threw; result then stays
                    // null and the caught exception is recorded instead.
                    result = task.get();
                } catch (Exception e) {
                    LOGGER.error("CreateStack runtask Error, stack:{}, error:{}", stackEnvir);
                    LOGGER.error("CreateStack runtask Error!", e);
                    // shutdown may be called once per failure; later calls on an already shut-down
                    // pool have no effect.
                    executor.shutdown();
                    listResExceptions.add(e);
                }
                if (result != null) {
                    LOGGER.error("CreateStack createresource Failed, stack:{}", stackEnvir);
                    LOGGER.error("CreateStack createresource Failed!", result);
                    executor.shutdown();
                    listResExceptions.add(result);
                }
            }
            if (!StringHelper.isNullOrEmpty(listResExceptions)) {
                // The first failure in submit order decides the record. For example, a returned
                // StackException with code X and params P saves X and P, while a wrapped
                // ExecutionException saves 5100003 with no params.
                Exception exception = listResExceptions.get(0);
                stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
                stackInfo.setStackStatus(isRepair ? StackStatus.REPAIR_FAILED : StackStatus.CREATE_FAILED);
                String[] params = null;
                if (exception instanceof StackException) {
                    stackInfo.setStackStatusErrorCode(((StackException) exception).getErrorCode());
                    params = ((StackException) exception).getParams();
                } else {
                    stackInfo.setStackStatusErrorCode(5100003);
                }
                // The pool was already shut down where the failure was recorded, so returning here
                // leaves no new work queued.
                saveSatck(stackInfo,params);
                // Abandon the rest of the resources, give up waiting for its completion, let it stop running
                return;
            }

            // The next wave holds the nodes whose prerequisites were all removed in earlier waves;
            // an empty result ends the loop.
            tReses = deploytemplate.getTopo().lookupReadyNode();
            createOrder++;
        }

        // Normal end of the waves, reached when no nodes are ready or when the token could not be
        // put again.
        executor.shutdown();
        // Output failures mark the stack failed (CREATE_FAILED, or REPAIR_FAILED for a repair) with
        // the first error's code and no parameters.
        if (!StringHelper.isNullOrEmpty(listOutputExceptions)) {
            // Tasks append to this list in the order they finish, so the first entry is the
            // earliest output failure to complete, not the first one submitted.
            StackException exception = listOutputExceptions.get(0);
            LOGGER.error("CreateStack create output Failed, stack:{}", stackEnvir);
            LOGGER.error("CreateStack create output Failed!", exception);
            stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
            stackInfo.setStackStatus(isRepair ? StackStatus.REPAIR_FAILED : StackStatus.CREATE_FAILED);
            stackInfo.setStackStatusErrorCode(exception.getErrorCode());
            saveSatck(stackInfo,null);
            return;
        }
        // Save if everything is OK! ! !
        stackInfo.setStackStatus(StackStatus.RUNNING);
        // This gives "100/100".
        stackInfo.setStackCreatePercent(100 + "/" + 100);
        stackInfo.setCreationEndTime(DateTimeHelper.getCurrentUTCTime());
        // AppUpdateTimer.updateApp is reached only on this success path; every failure path
        // returns before it.
        saveSatck(stackInfo,null);
        // when upgrade application ,update it to usable
        AppUpdateTimer.updateApp(stackInfo.getStackID(), StackStatus.RUNNING.toString());
    }

    public DeploymentTemplate getTemplate() {
        return template;
    }

    public StackEnvironment getStackEnv() {
        return stackEnv;
    }

    /**
     * Writes the application log entry, clears the stack's tasks and updates the stack record, in
     * that order.
     */
    private void saveSatck(StackInfo stackInfo, String[] params) {
        LOGGER.debug("Enter saveStack, stackInfo:{}", stackInfo);
        StackStatus status = stackInfo.getStackStatus();
        String stackId = stackInfo.getStackID();
        // record application log
        if (StackStatus.CREATE_FAILED.equals(status) || StackStatus.REPAIR_FAILED.equals(status)) {
            // The message is built from the stored error code plus params, which are non-null only
            // when a wave's failure was a StackException carrying parameters.
            RecordAppLevelLog.updateExceptionAppLog(stackId, ErrorMsgHelper.getErrorMsg(stackInfo.getStackStatusErrorCode(),params));
        } else {
            // Any status other than the two failure states, which here means RUNNING, is logged as
            // a CREATE_APP operation.
            RecordAppLevelLog.updateAppLog(stackInfo.getStackID(), AppOpType.CREATE_APP);
        }
        
        try {
            // Task cleanup runs only for a non-empty stack id; any error in it is logged and
            // swallowed, so the stack update below still runs.
            if (stackInfo != null && StringUtils.isNotEmpty(stackInfo.getStackID())) {
            	 LOGGER.info("getTaskByID(),stackid is {}",stackInfo.getStackID());
                List<TaskBean> tasks = taskDao.getTaskByID(stackInfo.getStackID());
                if (tasks != null && !tasks.isEmpty()) {

                    for (TaskBean task : tasks) {
                        // keep unsubscribe tasks, delete all others
                        if (task != null && TaskType.UNSUBSCRIBE != task.getTaskType()) {
                            // Every task of the stack except UNSUBSCRIBE ones is deleted, one
                            // delete call per task id.
                            taskDao.delete(task.getTaskID());
                        }
                    }

                }
            }
        } catch (Exception e) {
            LOGGER.error("taskDao delete error.stackInfo is {} ", stackInfo);
            LOGGER.error("taskDao delete error.Exception is ", e);

        }
        // A result of zero is only logged as a warning; there is no retry and no exception.
        int iRecord = stackDao.update(stackInfo, params,StackStatus.DELETE_IN_PROGRESS,true);
        if (0 == iRecord) {
            LOGGER.warn("saveSatck effective 0 record, stackID=" + stackEnv.getStackId());
        }

    }

}
