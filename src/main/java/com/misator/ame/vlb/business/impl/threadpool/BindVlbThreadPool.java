/*
 * Runs one delayed bind job for a single load-balancer listener. A caller creates the thread with
 * a listener id and starts it. run waits 30 seconds, then submitBindTask takes the VMs queued for
 * that listener from VlbExcutorFactory, submits one Callable to the shared BIND executor and
 * blocks until it finishes. The Callable waits for the load balancer through VlbUtil, binds the
 * VMs through BindVlbImpl, and on a StackException marks their IP-bind rows CREATE_FAILED with the
 * error code.
 */
package com.misator.ame.vlb.business.impl.threadpool;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.business.impl.BindVlbImpl;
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

public class BindVlbThreadPool extends Thread {
    private static AppLogger LOGGER = AppLogger.getInstance(BindVlbThreadPool.class);

    /**
     * BIND executor obtained from VlbExcutorFactory; this thread only submits to it and never
     * shuts it down.
     */
    private ExecutorService bindExcutor;

    private String bindListenerId;

    private BindVlbImpl bindService = new BindVlbImpl();

    private IPBindInfoDBAccessor ipBindAccessor = (IPBindInfoDBAccessor) DaoFactory
            .getDaoObject(IPBindInfoDBAccessor.class);

    public BindVlbThreadPool(String threadName,String bindListenerId) {
        super(threadName);
        bindExcutor = VlbExcutorFactory.getInstance().getExcutor(VlbOptType.BIND);
        this.bindListenerId = bindListenerId;
    }

    @Override
    public void run() {
        LOGGER.debug("Enter thread:{}", getName());
        try {
            // An interrupt cuts the 30 second delay short and is only logged; the job still runs.
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            LOGGER.error("BindVlbThreadPool sleep error, skipped.");
        }
        try {
            submitBindTask();
        } catch (StackException e) {
            LOGGER.error("submitCreateTask failed, errorCode={}, errorMsg={}",
                    e.getErrorCode(), e.getMessage());
            return;
        } catch (Exception e) {
            LOGGER.error("submitCreateTask failed", e);
            return;
        }

        LOGGER.debug("Leave thread:{}", getName());
    }

    /**
     * Throws StackException 5100008 only when the executor rejects the task. Every failure inside
     * the task is returned through the Future and logged, not thrown.
     */
    public void submitBindTask() throws StackException {
        LOGGER.debug("Start bindVlbTask");
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        Future<Exception> task = null;

        List<BindingVM> bindVms = VlbExcutorFactory.getInstance()
                .getAvaliableVlb(bindListenerId,VlbOptType.BIND);
        final String lbId = VlbUtil.getVlbIdFromBindVm(bindVms);
        // An empty lb id derived from the queued VMs ends the job before any database change, so
        // their rows keep whatever status they had.
        if(StringUtils.isEmpty(lbId)){
            LOGGER.error("bindVlbTask error, lbId is null.");
            return;
        }

        try {
            task = bindExcutor.submit(new Callable<Exception>() {
                @Override
                public Exception call(){
                    if (bindExcutor.isShutdown()) {
                        LOGGER.error("bindExcutor is shutdown");
                        return null;
                    }

                    int value = 0;
                    Exception result = null;

                    try {
                        // A waitVlbStatus result of 0 lets the bind go ahead. A result of 1
                        // becomes error code 5103201, and any other code is used as the error code
                        // itself; for example, 7 becomes StackException 7.
                        int waitCode = VlbUtil.waitVlbStatus(lbId,bindListenerId);
                        if (waitCode == 0){
                            value = bindService.bindVlb(bindListenerId,bindVms);
                        }else if(waitCode == 1){
                            value = 5103201;
                        }else{
                            value = waitCode;
                        }

                        if (value != 0) {
                            throw new StackException(value, "submitCreateTask Error");
                        }
                    } catch (StackException e) {
                        LOGGER.error("submitBindTask failed.", e);

                        // Only StackException failures update the rows, converting the queued VMs
                        // back into beans marked CREATE_FAILED with the error code. Other
                        // exceptions are returned with the rows left in their current status.
                        ipBindAccessor.batchUpdateStatus(VlbUtil.convertIpBindBean(bindVms, null,null,ResourceStatus.CREATE_FAILED.toString()),
                                ResourceStatus.CREATE_FAILED.toString(),e.getErrorCode());
                        return e;
                    } catch (Exception e) {
                        LOGGER.error("submitBindTask failed.", e);
                        return e;
                    }

                    return result;
                }
            });
        } catch (RejectedExecutionException e) {
            LOGGER.error("createTaskExecutor submit task failed", e);
            throw new StackException(5100008, "submitBindTask submit task failed");
        }

        taskList.add(task);

        // taskList only ever holds the one submitted task. get blocks this thread until the task
        // finishes, and an exception from get leaves result null, so only the log records it.
        for (Future<Exception> vmtask : taskList) {
            Exception result = null;
            try {
                result = vmtask.get();
            } catch (Exception e) {
                LOGGER.error("submitBindTask runtask Error.", e);
            }

            if (result != null) {
                LOGGER.error("submitBindTask runtask Failed:{}", result);
            }
        }

        LOGGER.debug("Leave submitBindTask");
    }
}
