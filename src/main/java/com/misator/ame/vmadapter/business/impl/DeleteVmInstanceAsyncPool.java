/*
 * Deletes a batch of VMs in the background: the thread's run validates a DeleteVmRequest and
 * submits one task per VM ID to an ExecutorService given at construction. Each task calls
 * VmInstanceMgt.delete through deleteVminstance and, on any exception, marks that VM DELETE_FAILED
 * through VmInfoManager. Submission does not wait for the tasks, so run can finish while deletions
 * are still in progress. run only logs failures, so nothing propagates out of the thread, and
 * submissions across all instances of the class are serialized by a class-wide lock.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.business.model.VmException;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.log.AppLogger;

/**
 * 线程池
 */
public class DeleteVmInstanceAsyncPool extends Thread {

    private static final AppLogger LOGGER = AppLogger
            .getInstance(DeleteVmInstanceAsyncPool.class);

    /**
     * Request and executor are set once by the constructor through the setters; run reads the
     * request through its getter.
     */
    private DeleteVmRequest deleteVmRequest;

    private ExecutorService deleteVmExecutor;

    /**
     * @param threadName 线程名
     * @param deleteExecutor 线程池
     * @param deleteVmRequest 入参
     */
    public DeleteVmInstanceAsyncPool(String threadName,
            ExecutorService deleteExecutor, DeleteVmRequest deleteVmRequest) {

        // The thread name appears only in run's log messages.
        super(threadName);
        setDeleteVmExecutor(deleteExecutor);
        setDeleteVmRequest(deleteVmRequest);

    }

    @Override
    public void run() {
        String threadName = getName();
        LOGGER.debug("deleteVmInstanceTask run, threadName:{}", threadName);
        // VmException and any other exception are logged and end the thread quietly; whoever
        // started the thread sees no failure.
        try {
            deleteVmInstanceTask(getDeleteVmRequest());
        } catch (VmException e) {
            LOGGER.error("deleteVmInstanceTask failed, errorCode={}, errorMsg={}",
                    new Object[] {e.getErrorCode(), e.getMessage()});
            return;
        } catch (Exception e) {
            LOGGER.error("deleteVmInstanceTask failed", e);
            return;
        }
        LOGGER.debug("deleteVmInstanceTask run finished, threadName:{}", threadName);
    }

    /**
     * 将待删除的Vm逐个提交到线程池删除
     * 
     * @param request 删除虚拟机请求
     * @throws VmException
     */
    public void deleteVmInstanceTask(final DeleteVmRequest request)
            throws VmException {

        // Null or invalid requests fail with 5100003 before any task is submitted, so no VM status
        // is changed in that case.
        if (request == null) {
            LOGGER.error("request is null");
            throw new VmException(5100003,
                    "request is null");
        }

        // 1、参数检查
        if (!CheckRequest.checkDeleteVmRequest(request)) {
            LOGGER.error("request is illegal");
            throw new VmException(5100003,
                    "request is illegal");
        }

        // Futures are collected here but not awaited, so this method returns once every VM has
        // been submitted or rejected.
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        List<String> deleteVmList = request.getVmList();

        // 触发线程池处理
        Future<Exception> task = null;
        // Each rejection overwrites this, so only one VmException is thrown however many
        // submissions were rejected.
        VmException rejected = null;

        for (final String deleteVmID : deleteVmList) {

            // The class-level lock makes submissions from all instances of this class go one at a
            // time, even when they share one executor.
            synchronized (DeleteVmInstanceAsyncPool.class) {
                try {
                    task = deleteVmExecutor.submit(new Callable<Exception>() {

                        @Override
                        public Exception call() {

                            // A task that starts after the executor was shut down deletes nothing,
                            // changes no status and returns null, the same value as a successful
                            // delete.
                            if (deleteVmExecutor.isShutdown()) {
                                LOGGER.error("deleteVmExecutor.is shutdown");
                                return null;
                            }

                            Exception result = null;
                            int value = 0;

                            try {
                                // 删除vm实例
                                value = deleteVminstance(deleteVmID, request);

                                // 删除vm失败
                                if (value != 0) {
                                    LOGGER.error(
                                      "deleteVmInstanceTask() return value is {}. request={}",
                                      new Object[] {value, request});
                                    throw new VmException(
                                            5100003,
                                            "submitCreateTask Error");
                                }
                            } catch (StackException e) {
                                // StackException failures keep their own error code and params in
                                // the DELETE_FAILED status; other exceptions are recorded with
                                // 5100003 and no params.
                                LOGGER.error("deleteVmInstanceTask failed.", e);

                                // A failure to write the status is only logged, so the task still
                                // returns the original exception.
                                try {
                                    VmInfoManager.updateResourceStatus(
                                            deleteVmID,
                                            StackResourceStatus.DELETE_FAILED
                                                    .toString(),
                                            e.getErrorCode(), e.getParams());
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }

                                result = e;
                            } catch (Exception e) {
                                LOGGER.error("deleteVmInstanceTask failed.", e);

                                try {
                                    VmInfoManager.updateResourceStatus(
                                            deleteVmID,
                                            StackResourceStatus.DELETE_FAILED
                                                    .toString(),
                                            5100003,
                                            null);
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }

                                result = e;
                            }
                            // The Future's value is the exception that ended the delete, or null
                            // on success or shutdown.
                            return result;
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // A rejection marks this VM DELETE_FAILED with 5601006. VMs already submitted
                    // keep running, later VMs are still submitted, and 5100009 is thrown once all
                    // were tried.
                    LOGGER.error("deleteVminstanceTask submit task is rejected",
                            e);

                    try {
                        VmInfoManager.updateResourceStatus(deleteVmID,
                                StackResourceStatus.DELETE_FAILED.toString(),
                                5601006, null);
                    } catch (StackException e1) {
                        LOGGER.error("update vm status failed", e1);
                    }

                    rejected = new VmException(
                            5100009,
                            "deleteVminstanceTask submit task is rejected");
                    // continue skips adding to the list, because task still holds the previous
                    // VM's Future at this point.
                    continue;
                }
            }

            taskList.add(task);
        }

        if (rejected != null) {
            throw rejected;
        }
    }

    /**
     * 删除单个vm实例
     * 
     * @param deleteVmID
     * @param request
     * @return int
     * @throws StackException
     */
    private int deleteVminstance(String deleteVmID,
            DeleteVmRequest request) throws StackException {

        LOGGER.debug("Enter deleteVminstanceTask, deleteVmID({}), request({})",
                new Object[] {deleteVmID, request});


        // All deletion options come from the one request, so every VM in the batch is deleted with
        // the same stack, user, force, safe-mode and removal settings.
        VmInstanceMgt.delete(deleteVmID, request.getStackID(), request.getUserID(),
                request.isForceDelete(), request.getSafeMode(), request.isNeedRemoveVmt(), request.getNeedRemoveVm());

        LOGGER.debug("Leave deleteVminstanceTask");
        return 0;
    }

    /**
     * @param deleteVmRequest the deleteVmRequest to set
     */
    public void setDeleteVmRequest(DeleteVmRequest deleteVmRequest) {
        this.deleteVmRequest = deleteVmRequest;
    }

    /**
     * @return the deleteVmRequest
     */
    public DeleteVmRequest getDeleteVmRequest() {
        return deleteVmRequest;
    }

    /**
     * @param deleteVmExecutor the deleteVmExecutor to set
     */
    public void setDeleteVmExecutor(ExecutorService deleteVmExecutor) {
        this.deleteVmExecutor = deleteVmExecutor;
    }

    /**
     * @return the deleteVmExecutor
     */
    public ExecutorService getDeleteVmExecutor() {
        return deleteVmExecutor;
    }
}
