/*
 * Creates every VM in a CreateVmRequest on a thread of its own, using two levels of executors. run
 * calls submitCreateTask. That method fills in missing per-VM template JSON and listener info from
 * the request and submits one task per VM to this object's own pool of 10 threads. Each of those
 * tasks calls submitCreateVmInstanceTask, which hands the real creation to the shared executor
 * given to the constructor and then blocks until it is done. The shared task marks the resource
 * CREATE_FAILED when creation fails, while the outer level only logs results. The private pool is
 * shut down at the end of submitCreateTask, so a later call's submissions are rejected.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.business.model.VmException;
import com.misator.ame.vmadapter.business.util.PropertiesHelper;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.log.AppLogger;

public class CreateVmInstanceAsyncPool extends Thread {
    private final static AppLogger LOGGER = AppLogger.getInstance(CreateVmInstanceAsyncPool.class);

    /**
     * The request is set by the constructor and used by run.
     */
    private CreateVmRequest createVmRequest;
    /**
     * The shared executor that runs the actual VM creations. It comes from the caller and is never
     * shut down here.
     */
    private ExecutorService createExecutor;
    private int maxThread;
    /**
     * This object's own pool. Its threads mostly wait on results from createExecutor.
     */
    private ExecutorService createTaskExecutor;

    /**
     * Read from the application properties once, at class load, with a default of 0.
     */
    private static int maxApplyVmTaskTimeout = PropertiesHelper.getAppProperties(
            "max_applyvm_task_timeout", 0);
    /**
     * Defaults to 1800 * 1000 = 1,800,000 when the property is absent.
     */
    private static int maxQueryApplyVmTimeout = PropertiesHelper.getAppProperties(
            "max_query_applyvm_timeout", 1800 * 1000);

    static {
        LOGGER.info("maxApplyVmTaskTimeout:{}, maxQueryApplyVmTimeout:{}",
                new Object[]{maxApplyVmTaskTimeout, maxQueryApplyVmTimeout});
    }

    public CreateVmInstanceAsyncPool(String threadName, ExecutorService createExecutor,
            CreateVmRequest createVmRequest) {
        super(threadName);
        this.createExecutor = createExecutor;
        this.createVmRequest = createVmRequest;
        // With 10 threads, at most 10 VMs of one request are waiting on the shared executor at a
        // time, and the rest queue in this pool.
        maxThread = 10;
        createTaskExecutor = Executors.newFixedThreadPool(maxThread);
    }

    @Override
    public void run() {
        String threadName = this.getName();
        LOGGER.debug("create vm run, threadName:{}", threadName);
        try {
            // 创建VM
            submitCreateTask(createVmRequest);
        } catch (VmException e) {
           // Failures are logged and not rethrown, because nothing joins this thread to receive
           // them.
           LOGGER.error("submitCreateTask failed, errorCode={}, errorMsg={}",
                   new Object[]{e.getErrorCode(), e.getMessage()});
           return;
        } catch (Exception e1) {
           LOGGER.error("submitCreateTask failed", e1);
           return;
        }
        LOGGER.debug("create vm run finished, threadName:{}", threadName);
    }
    
    public void submitCreateTask(CreateVmRequest request) throws VmException {

        LOGGER.debug("Start createVmInstanceTask, request={}", request);

        // An invalid request is rejected before any task is submitted.
        if (!CheckRequest.checkCreateVmRequestValid(request)) {
            LOGGER.error("request is illegal");
            throw new VmException(5100003, "request is illegal");
        }
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        List<CreateVmInfo> createVmList = request.getVmInfoList();
        final String stackID = request.getStackID();
        final String userID = request.getUserID();
        final String userRole = request.getUserRole();
        Future<Exception> task = null;
        for(final CreateVmInfo createVmInfo : createVmList) {
            // Per-VM values win, and the request-level template JSON and listener info are used
            // only where a VM's own values are null.
            if (createVmInfo.getTemplateJson() == null) {
                createVmInfo.setTemplateJson(request.getTemplateJson());
            }
            if (createVmInfo.getVlbListenerInfos() == null) {
                createVmInfo.setVlbListenerInfos(request.getVlbListenerInfos());
            }
            try {
                task = createTaskExecutor.submit(new Callable<Exception>() {
                    public Exception call() {
                        int value = 0;
                        // A task that finds the pool already shut down returns null, which the
                        // loop below treats as success.
                        if (createTaskExecutor.isShutdown()) {
                            LOGGER.error("createTaskExecutor.isShutdown()");
                            return null;
                        }

                        Exception result = null;
                        try {
                            value = submitCreateVmInstanceTask(createVmInfo, stackID, userID,
                                    userRole);
                            // A non-zero code becomes a VmException so that it is reported through
                            // the returned result, like a thrown exception.
                            if (value != 0) {
                                LOGGER.error(
                                        "submitCreateTask() return value is {}. createVmInfo={}, stackID={},userID={}, userRole={}",
                                        new Object[]{value, createVmInfo, stackID, userID, userRole});
                                throw new VmException(5100003,
                                        "submitCreateTask Error");
                            }
                        } catch (VmException e) {
                            LOGGER.error("submitCreateTask failed.", e);
                            result = e;
                        } catch (Exception e1) {
                            LOGGER.error("submitCreateTask failed.", e1);
                            result = e1;
                        }
                        return result;
                    }
                });

            } catch (RejectedExecutionException e2) {
                // Tasks that were already submitted keep running. The caller gets code 5100008 and
                // the waiting loop below is skipped.
                LOGGER.error("createTaskExecutor submit task failed", e2);
                throw new VmException(5100008, "createTaskExecutor submit task failed");
            }
            taskList.add(task);
        }
        // The futures are waited on in submission order. Failures are only logged, so the method
        // returns normally even when every VM failed.
        for (Future<Exception> vmtask : taskList) {
            Exception result = null;
            try {
                result = vmtask.get();
            } catch (Exception e) {
                LOGGER.error("submitCreateTask runtask Error.", e);
            }
            if (result != null) {
                LOGGER.error("submitCreateTask runtask Failed!", result);
            }
        }

        // The shutdown comes only after every future has finished.
        VmInstanceMgt.shutDownExecutor(createTaskExecutor);
        LOGGER.debug("End createVmInstanceTask");
    }
    /**
     * Returns 0 on success and 5100003 for any failure, whether it was thrown or returned by the
     * shared task.
     */
    private int submitCreateVmInstanceTask(final CreateVmInfo createVmInfo, final String stackID,
            final String userID, final String userRole) {
        LOGGER.debug("Start submitCreateTask, createVmInfo={}", createVmInfo );

        Future<Exception> task = null;
        // Locking on the class object serializes submissions to the shared executor across all
        // instances. Only the submit is locked, not the wait that follows.
        synchronized (CreateVmInstanceAsyncPool.class) {
            task = createExecutor.submit(new Callable<Exception>() {
                public Exception call() {

                    int value = 0;
                    if (createExecutor.isShutdown()) {
                        LOGGER.error("createExecutor.isShutdown()");
                        return null;
                    }

                    Exception result = null;
                    try {
                        // A new CreateVmSingleThread is made for each VM. A non-zero return is
                        // turned into a VmException and caught by one of the handlers below.
                        value = (new CreateVmSingleThread()).createVmResourceTask(
                                createVmInfo, stackID, userID, userRole);
                        if (value != 0) {
                            LOGGER.error(
                                    "createVmInstance() return value is {}. createVmInfo={}, stackID={},userID={}, userRole={}",
                                    new Object[]{value, createVmInfo, stackID, userID, userRole});
                            throw new VmException(5100003,
                                    "createVmInstance error");
                        }
                    } catch (StackException e2) {
                        LOGGER.error("createVmInstanceTask failed", e2);
                        try {
                            // A StackException passes its own error code and params to the status
                            // update.
                            VmInfoManager.updateResourceStatus(createVmInfo.getVmInstanceID(),
                                    StackResourceStatus.CREATE_FAILED.toString(),
                                    e2.getErrorCode(), e2.getParams());
                        } catch (Exception e1) {
                            // If the status update fails, that is only logged, and the original
                            // creation exception is still returned.
                            LOGGER.error("update vm status failed", e1);
                        }
                        result = e2;
                    } catch (Exception e) {
                        LOGGER.error("createVmInstanceTask failed", e);
                        try {
                            // Any other exception is recorded with the generic code 5100003 and no
                            // params.
                            VmInfoManager.updateResourceStatus(createVmInfo.getVmInstanceID(),
                                    StackResourceStatus.CREATE_FAILED.toString(),
                                    5100003, null);
                        } catch (Exception e1) {
                            LOGGER.error("update vm status failed", e1);
                        }
                        result = e;
                    }
                    return result;
                }
            });
        }

        Exception result = null;
        try {
            // This blocks the private-pool thread until the shared executor has finished this VM.
            result = task.get();
        } catch (Exception e) {
            LOGGER.error("submitCreateTask runtask Error.", e);
            return 5100003;
        }
        if (result != null) {
            LOGGER.error("submitCreateTask runtask failed.");
            return 5100003;
        }
        LOGGER.debug("End submitCreateTask");
        return 0;
    }
}
