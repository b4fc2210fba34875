/*
 * Hibernates every VM listed in a request on a background thread by submitting one Callable per VM
 * ID to an executor supplied by the creator. Each Callable resolves the VM's instance ID, obtains
 * a task ID from the task center, calls the cloud VM service's hibernate operation, waits for that
 * task to finish, and finally marks the resource "hibernated". A failure inside a Callable is not
 * thrown to the caller; it is written to the resource status through VmInfoManager and returned as
 * the future's value. hibernateVmInstanceTask returns once every VM has been submitted or
 * rejected, and run() logs any exception it throws.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vmadapter.business.model.TaskCenterOperateResponse;
import com.misator.ame.vmadapter.business.model.VmException;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.HibernateVmRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.log.AppLogger;

/**
 *
 * 异步休眠虚拟机实例功能
 *
 */
public class HibernateVmInstanceAsyncPool extends Thread {
    private static final AppLogger LOGGER = AppLogger.getInstance(HibernateVmInstanceAsyncPool.class);

    /**
     * Request processed by run(); set in the constructor and read only when the thread runs.
     */
    private HibernateVmRequest hibernateVmRequest;

    /**
     * Receives one Callable per VM; a Callable that starts after the executor is shut down does
     * nothing.
     */
    private ExecutorService hibernateVmExecutor;

    /**
     * Wait limit handed to waitTaskCenterOperate for each hibernate task, read from the
     * "max_query_hibervm_timeout" property with a default of 30 * 60000 = 1800000.
     */
    private int maxQueryHibernateVmTimeout = AppPropertyHelper.getAppIntProperties("max_query_hibervm_timeout", 30 * 60000);

    /**
     * Only names the thread and stores its inputs; no VM work starts until start() calls run().
     */
    public HibernateVmInstanceAsyncPool(String threadName, ExecutorService hibernateVmExecutor, HibernateVmRequest hibernateVmRequest) {
        super(threadName);
        this.setHibernateVmExecutor(hibernateVmExecutor);
        this.setHibernateVmRequest(hibernateVmRequest);
    }

    /**
     * Every exception is logged and swallowed, so the thread always ends normally: a VmException
     * is logged with its error code and message, and any other exception with its stack trace.
     */
    @Override
    public void run() {
        String threadName = this.getName();
        LOGGER.debug("HibernateVmInstanceTask run, threadName:{}", threadName);
        try {
            this.hibernateVmInstanceTask(this.getHibernateVmRequest());
        } catch(VmException e) {
            LOGGER.error("HibernateVmInstanceTask failed, errorCode={}, errorMsg={}", e.getErrorCode(), e.getMessage());
            return;
        } catch (Exception e) {
            LOGGER.error("HibernateVmInstanceTask failed", e);
            return;
        }
        LOGGER.debug("HibernateVmInstanceTask run finished, threadName:{}", threadName);
    }

    /**
     * 提交休眠虚拟机任务
     * @param hibernateVmRequest HibernateVmRequest
     * @throws VmException VmException
     */
    public void hibernateVmInstanceTask(HibernateVmRequest hibernateVmRequest) throws VmException {
        // A null request and a request rejected by CheckRequest both fail with 5100003 before any
        // VM is submitted.
        if (hibernateVmRequest == null) {
            LOGGER.error("request is null");
            throw new VmException(5100003, "request is null");
        }
        if(!CheckRequest.checkHibernateVmRequest(hibernateVmRequest)) {
            LOGGER.error("request is illegal");
            throw new VmException(5100003, "request is illegal");
        }

        // task holds the future of the latest accepted submission, and rejected holds the latest
        // rejection, which is thrown only after the loop.
        Future<Exception> task = null;
        VmException rejected = null;
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();

        List<String> hibernateVmList = hibernateVmRequest.getVmList();
        final String stackID = hibernateVmRequest.getStackID();
        final String userID = hibernateVmRequest.getUserID();
        final String userRole = hibernateVmRequest.getUserRole();
        for(final String hibernateVmID : hibernateVmList) {
            // Locking on the class object serializes submissions across all instances of this
            // class in the JVM.
            synchronized (HibernateVmInstanceAsyncPool.class) {
                try {
                    task = hibernateVmExecutor.submit(new Callable<Exception>() {
                        @Override
                        public Exception call() {
                            // A Callable can still be queued when the executor is shut down; this
                            // check skips such work and returns null, which also signals no error.
                            if (hibernateVmExecutor.isShutdown()) {
                                LOGGER.error("hibernateVmExecutor is shutdown");
                                return null;
                            }
                            int value = 0;
                            // result stays null on success; on failure the caught exception is
                            // returned as the future's value rather than thrown.
                            Exception result = null;
                            try {
                                value = hibernateVminstance(hibernateVmID, stackID, userID, userRole);
                                // A non-zero value is turned into a VmException, which the generic
                                // handler below catches, so the resource is marked with 5100003.
                                if (value != 0) {
                                    LOGGER.error("hibernateVmInstanceTask() return value is {}. startVmID={}, stackID={},userID={}, userRole={}",
                                            value, hibernateVmID, stackID, userID, userRole);
                                    throw new VmException(5100003, "stopVmInstanceTask Error");
                                }
                            } catch (StackException e) {
                                // A StackException keeps its own code and params on the resource;
                                // for example, a task-center timeout arrives here as 5102755 with
                                // the instance ID as its param.
                                LOGGER.error("hibernateVmInstanceTask failed.", e);
                                try {
                                    /** 更新底层资源状态 */
                                    VmInfoManager.updateResourceStatus(hibernateVmID, null, e.getErrorCode(), e.getParams());
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }
                                result = e;
                            } catch (Exception e) {
                                // Any other exception, including the VmException thrown above,
                                // marks the resource with 5100003 and no params.
                                LOGGER.error("hibernateVmInstanceTask failed.", e);
                                try {
                                    /** 更新底层资源状态 */
                                    VmInfoManager.updateResourceStatus(hibernateVmID, null, 5100003, null);
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }
                                result = e;
                            }
                            return result;
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // On rejection this VM is marked with 5601006, the later VMs are still
                    // submitted, and 5100009 is thrown once all were tried.
                    LOGGER.error("hibernateVmInstanceTask submit task is rejected", e);
                    try {
                        /** 更新底层资源状态 */
                        VmInfoManager.updateResourceStatus(hibernateVmID, null, 5601006, null);
                    } catch (StackException e1) {
                        LOGGER.error("update vm status failed", e1);
                    }
                    rejected = new VmException(5100009 , "hibernateVmInstanceTask submit task is rejected");
                    continue;
                }
            }
            // Only accepted submissions reach this line, because a rejection skips it with
            // continue.
            taskList.add(task);
        }

        if (rejected != null) {
            throw rejected;
        }
    }

    /**
     * 休眠单个虚拟机
     * @param hibernateVmID String
     * @param stackID String
     * @param userID String
     * @param userRole String
     * @return Integer
     * @throws StackException StackException
     */
    private int hibernateVminstance(String hibernateVmID, String stackID, String userID, String userRole) throws StackException{
        LOGGER.debug("Enter hibernateVminstance, deleteVmID({})", hibernateVmID);
        // An empty ID fails before any resource lookup or task-center call.
        if (StringHelper.isNullOrEmpty(hibernateVmID)) {
            LOGGER.error("input parameter hibernateVmID is null or empty.");
            throw new StackException(5100003, "hibernateVmID is null or empty.");
        }

        String vmInstanceID = null;
        /**  通过资源ID获取实例ID */
        Map<String, VmResourceBean> mapRes = VmInfoManager.getResourceAttrByPhyId(hibernateVmID);
        try {
            vmInstanceID = VmInfoManager.getVmResourceValue(mapRes, "VmInstanceID");
        } catch(StackException e) {
            LOGGER.error("cann't get vmInstanceID by hibernateVmID({}), so no need to delete.", hibernateVmID);
            throw new StackException(5100003, "cann't get vmInstanceID by hibernateVmID");
        }

        /**  调接口执行之前，首先到任务中心去申请taskID */
        long taskID = TaskCenterHelper.getTaskID("-1");
        // -1 means no task ID was issued; the check runs before the platform call, so every
        // hibernate request carries an issued task ID.
        if (taskID == -1) {
            LOGGER.error("getTaskID from task center error");
            throw new StackException(5100003, "getTaskID from task center error");
        }

        /**  调用云平台接口休眠VM */
        List<String> vmIdList = new ArrayList<String>();
        // The platform request carries a one-element list, so each call hibernates exactly one VM.
        vmIdList.add(vmInstanceID);
        com.misator.extern.irm.rpool.vm.model.request.HibernateVmRequest hVmRequest =
                new com.misator.extern.irm.rpool.vm.model.request.HibernateVmRequest();
        hVmRequest.setAppId(stackID);
        hVmRequest.setUserId(userID);
        hVmRequest.setVmIds(vmIdList);
        hVmRequest.setTaskId(taskID);
        try {
            RemoteInstFactory.getVMServiceInst().hibernateVm(hVmRequest);
        } catch (ResourceOperationException e) {
            String retCode = e.getCode();
            LOGGER.error("remove vm failed, removeVm:{} for vmInstanceID({}).", retCode, vmInstanceID);
            // The platform's error code is mapped to an internal code by ErrorCodeConvert, with
            // 5102724 as the fallback, and the instance ID is attached as a param.
            int iRetCode = ErrorCodeConvert.convertIRMCode("removeVm", retCode, 5102724);
            throw new StackException(iRetCode, new String[]{vmInstanceID}, "remove vm failed, removeVm({}) failed:" + iRetCode);
        } catch (Exception e) {
            LOGGER.error("remove vm failed, removeVm({}) exception.", vmIdList);
            throw new StackException(5100003, "remove vm failed, removeVm exception", e);
        }

        /**  等待任务中心的休眠任务完成（1：超时，2：失败） */
        TaskCenterOperateResponse taskResult = TaskCenterHelper.waitTaskCenterOperate(taskID, TaskCenterTaskStatus.SUCCESS,
                TaskCenterTaskStatus.FAILED, this.maxQueryHibernateVmTimeout);

        // 1 means timeout (5102755) and 2 means failure (5102756). Any other non-zero result is
        // thrown as-is with its task params, and only 0 continues.
        if(taskResult.getResult() == 1 || taskResult.getResult() == 2) {
            LOGGER.error("Start vm over max time({}) or failed({}), vmId:{}", this.maxQueryHibernateVmTimeout, taskResult, vmInstanceID);
            // A result of 1 gives 5102755 and a result of 2 gives 5102756, both with the instance
            // ID as the param.
            int errorCode = taskResult.getResult() == 1 ? 5102755 : 5102756;
            throw new StackException(errorCode, new String[]{vmInstanceID}, "hibernate vm failed");
        } else if (taskResult.getResult() != 0) {
            LOGGER.error("hibernate vm error, vmId:{}", vmInstanceID);
            // Any other non-zero result is used directly as the error code, with the params from
            // the task result.
            throw new StackException(taskResult.getResult(), taskResult.getParams(), "hibernate vm failed");
        }

        /**  更新资源状态为休眠 */
        VmInfoManager.updateResourceStatus(hibernateVmID, "hibernated", 0, null);

        // 0 is returned only after the status update to "hibernated" succeeds; a StackException
        // from that update propagates to the Callable's handler.
        return 0;
    }

    /**
     * Setter method for property.<br>
     *
     */
    public void setHibernateVmRequest(HibernateVmRequest hibernateVmRequest) {
        this.hibernateVmRequest = hibernateVmRequest;
    }

    /**
     * Getter method for property.<br>
     *
     */
    public HibernateVmRequest getHibernateVmRequest() {
        return this.hibernateVmRequest;
    }

    /**
     * Setter method for property.<br>
     *
     */
    public void setHibernateVmExecutor(ExecutorService hibernateVmExecutor) {
        this.hibernateVmExecutor = hibernateVmExecutor;
    }

    /**
     * Getter method for property.<br>
     *
     */
    public ExecutorService getHibernateVmExecutor() {
        return this.hibernateVmExecutor;
    }

}
