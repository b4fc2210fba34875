/*
 * Runs one delayed unbind job for a single load-balancer listener, in the same way as the bind
 * thread. After a 30 second wait, submitUnbindTask takes the VMs queued for the listener under
 * UNBIND from VlbExcutorFactory, submits one Callable to the shared UNBIND executor and waits for
 * it. The Callable waits for the load balancer and calls UnbindVlbImpl. On a StackException it
 * either deletes the IP-bind rows or marks them DELETE_FAILED, depending on
 * VlbUtil.isUnbindSuccess.
 */
package com.misator.ame.vlb.business.impl.threadpool;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.business.impl.UnbindVlbImpl;
import com.misator.ame.vlb.business.impl.utils.VlbUtil;
import com.misator.ame.vlb.repository.IPBindInfoDBAccessor;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class UnbindVlbThreadPool extends Thread {
    private AppLogger LOGGER = AppLogger.getInstance(UnbindVlbThreadPool.class);

    /**
     * UNBIND executor from VlbExcutorFactory. The task checks isShutdown itself and returns null
     * if so, the same value it returns on success.
     */
    private ExecutorService unbindExcutor;

    private String unbindListenerId;

    private UnbindVlbImpl unbindService = new UnbindVlbImpl();

    private IPBindInfoDBAccessor ipBindAccessor = (IPBindInfoDBAccessor) DaoFactory
            .getDaoObject(IPBindInfoDBAccessor.class);

    public UnbindVlbThreadPool(String threadName, String unbindListenerId) {
        super(threadName);
        unbindExcutor = VlbExcutorFactory.getInstance().getExcutor(VlbOptType.UNBIND);
        this.unbindListenerId = unbindListenerId;
    }

    @Override
    public void run() {
        LOGGER.debug("Enter thread:{}", getName());
        try {
            // The interrupt handler only logs, so an interrupted wait still goes on to submit the
            // unbind.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            LOGGER.error("BindVlbThreadPool sleep error, skipped.");
        }

        try {
            submitUnbindTask();
        } catch (StackException e) {
            LOGGER.error("submitUnbindTask failed, errorCode={}, errorMsg={}",
                    e.getErrorCode(), e.getMessage());
            return;
        } catch (Exception e) {
            LOGGER.error("submitUnbindTask failed", e);
            return;
        }

        LOGGER.debug("Leave thread:{}", getName());
    }

    /**
     * Errors inside the task come back through the Future and are only logged. Only executor
     * rejection escapes, as StackException 5100008, which run catches and logs.
     */
    public void submitUnbindTask() throws StackException {
        LOGGER.debug("Start submitUnbindTask");
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        Future<Exception> task = null;
        List<BindingVM> unbindVms = VlbExcutorFactory.getInstance().getAvaliableVlb(unbindListenerId,VlbOptType.UNBIND);
        final String lbId = VlbUtil.getVlbIdFromBindVm(unbindVms);
        // Without an lb id from the queued VMs, the job ends before any database change, leaving
        // their rows in whatever status they had.
        if(StringUtils.isEmpty(lbId)){
            LOGGER.error("bindVlbTask error, lbId is null.");
            return;
        }

        try {
            task = unbindExcutor.submit(new Callable<Exception>() {
                @Override
                public Exception call() {
                    if (unbindExcutor.isShutdown()) {
                        LOGGER.error("unbindExcutor is shutdown");
                        return null;
                    }

                    int value = 0;
                    Exception result = null;
                    try {
                        // Same mapping as the bind job: 0 runs the unbind, 1 becomes code 5103201,
                        // and any other value is used directly as the error code.
                        int waitCode = VlbUtil.waitVlbStatus(lbId,unbindListenerId);
                        if (waitCode == 0){
                            value = unbindService.unbindVlb(unbindListenerId,unbindVms);
                        }else if(waitCode == 1){
                            value = 5103201;
                        }else{
                            value = waitCode;
                        }

                        if (value != 0) {
                            throw new StackException(value, "submitUnbindTask Error");
                        }
                    } catch (StackException e) {
                        LOGGER.error("submitUnbindTask failed.", e);
                        int errorCode = e.getErrorCode();
                        // some error codes mean the binding is already gone, so the records are removed
                        if(VlbUtil.isUnbindSuccess(errorCode)){
                            LOGGER.error("unbindVlb:deleteVMfromLB error, but errorCode is {}, so unbind success.",errorCode);
                            try{
                                // If deleting the rows fails, the delete error is returned instead
                                // of the original one. Otherwise the original exception is still
                                // returned, so the waiting caller logs a failure even though the
                                // rows are gone.
                                ipBindAccessor.batchDelete(VlbUtil.convertIpBindBean(unbindVms, null,null,null));
                            }catch(StackException e1){
                                LOGGER.error("unbind:ipBindAccessor.batchDelete error.", e1);
                                return e1;
                            }
                            return e;
                        }
                        // Any other StackException code keeps the rows but marks them
                        // DELETE_FAILED with that code.
                        ipBindAccessor.batchUpdateStatus(VlbUtil.convertIpBindBean(unbindVms, null,null,ResourceStatus.DELETE_FAILED.toString()),
                                ResourceStatus.DELETE_FAILED.toString(),e.getErrorCode());
                        return e;
                    } catch (Exception e) {
                        LOGGER.error("submitUnbindTask failed.", e);
                        return e;
                    }

                    return result;
                }
            });
        } catch (RejectedExecutionException e) {
            LOGGER.error("unbindExcutor submit task failed", e);
            throw new StackException(5100008, "submitUnbindTask submit task failed");
        }

        taskList.add(task);

        // result is reset at the start of each pass, so a value from one future never carries into
        // the next; with the single task, this loop runs once.
        Exception result = null;
        for (Future<Exception> vmtask : taskList) {
            result = null;
            try {
                result = vmtask.get();
            } catch (Exception e) {
                LOGGER.error("submitUnbindTask runtask Error.", e);
            }

            if (result != null) {
                LOGGER.error("submitUnbindTask runtask Failed!", result);
            }
        }

        LOGGER.debug("Leave submitUnbindTask");
    }
}
