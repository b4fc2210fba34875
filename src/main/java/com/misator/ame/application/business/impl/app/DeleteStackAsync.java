/*
 * Deletes a stack's cloud resources on a background thread, then removes the app through the VM
 * service and finally deletes or updates the stack record. run optionally holds a force_remove op
 * in StackToken around deleteStackTask. deleteStackTask walks the create list backwards and hands
 * each group to deleteResource, which submits one pool task per resource and returns their
 * futures. It waits for all of a group's futures before moving to the next group. Every outcome
 * ends in updateStack, which deletes the stack row on success or marks it DELETE_FAILED with an
 * error code.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.request.RemoveAppRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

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

/**
 * 启动线程删除资源
 *
 */
public class DeleteStackAsync extends Thread {

    private final AppLogger LOGGER = AppLogger.getInstance(DeleteStackAsync.class);

    private StackDaoImpl stackDao = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    /**
     * Ordered groups of resources. In each map the keys are resource IDs, and the values are
     * passed to getCloudResourceInstance to pick the handler for that resource.
     */
    private List<Map<String, String>> createList;

    /**
     * Size of the fixed pool shared by all groups; deleteStackTask refuses to run when it is zero
     * or less.
     */
    private int maxDeleteSize = 0;

    private StackEnvironment stackEnv;

    /**
     * When true, run holds the force_remove op for the whole deletion, and each resource delete is
     * passed the flag.
     */
    private boolean forceDelete = false;

    /**
     * 构造方法
     *
     * @param threadName 线程名
     */
    public DeleteStackAsync(String threadName, StackEnvironment stackEnv, List<Map<String, String>> createList,
                            int maxDeleteSize, boolean forceDelete) {
        super(threadName);

        this.stackEnv = stackEnv;
        this.createList = createList;
        this.maxDeleteSize = maxDeleteSize;
        this.forceDelete = forceDelete;
    }

    /**
     * 重载run函数
     */
    public void run() {
        String threadName = getName();

        LOGGER.debug("DeleteStackTask run, threadName:{}", threadName);

        try {
            // A forced delete first registers force_remove for this stack. A false result from
            // putStackOp means a 20 second wait and another try, with no retry limit, so deletion
            // does not begin until registration succeeds.
            if (forceDelete) {
                boolean isSucceed = StackToken.getInstance()
                        .putStackOp(this.stackEnv.getStackId(), "force_remove");
                while (!isSucceed) {
                    LOGGER.warn("DeleteStackAsync putStackOp force delete to StackInfo {} Failed! ",
                            this.stackEnv.getStackId());
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        LOGGER.warn("Thread.sleep is interrupted", e);
                    }
                    isSucceed = StackToken.getInstance()
                            .putStackOp(this.stackEnv.getStackId(), "force_remove");
                }
            }

            deleteStackTask();

        } catch (Exception e) {
            LOGGER.error("deleteStackTask exception", e);
        } finally {
            // Releasing in finally frees the op even when deleteStackTask throws; it is touched
            // only when forceDelete registered it.
            if (forceDelete) {
                // 从StackToken中删除栈操作
                StackToken.getInstance().removeStackOp(this.stackEnv.getStackId(), "force_remove");
                LOGGER.info("StackToken removeStackOp STACK_FORCE_REMOVE_OP from stackID:{} in Thread {}",
                        this.stackEnv.getStackId(), this.getName());
            }
        }
        LOGGER.debug("DeleteStackTask run finished, threadName:{}", threadName);
    }

    /**
     * 在一个子线程中删除资源
     */
    private void deleteStackTask() {
        if (null == stackEnv) {
            LOGGER.error("DeleteStackTask error, stackEnv is null");
            return;
        }
        String stackID = stackEnv.getStackId();
        LOGGER.info("DeleteStackTask start, stackID:{}, forceDelete:{}", stackID, forceDelete);
        // These early returns leave the stack record untouched, so it keeps whatever status the
        // caller set before starting the thread.
        if (maxDeleteSize <= 0 || null == createList || StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("DeleteStackTask failed, wrong parameters： maxDeleteSize:{}, createOrder:{}, stackID:{}",
                    maxDeleteSize, createList, stackID);
            return;
        }

        List<Future<Exception>> taskList = null;
        // A group's tasks run at most maxDeleteSize at a time; for example, a pool of 30 and a
        // group of 45 keys leaves 15 queued.
        ExecutorService executor = Executors.newFixedThreadPool(maxDeleteSize);

        int size = createList.size();
        ICloudResourceManager crmgr = CloudResourceManagerImpl.getInstance();
        if (null == crmgr) {
            LOGGER.error("DeleteStackTask failed, get cloudResourceManagerImpl is null");
            executor.shutdown();
            this.updateStack(stackID, StackStatus.DELETE_FAILED, 5100003, null);
            return;
        }

        // The list is walked from the end, so three groups run in the order index 2, 1, then 0,
        // and resources listed as created last are deleted first. A group starts only after every
        // task of the previous group has finished.
        for (int i = (size - 1); i >= 0; i--) {
            Map<String, String> phys = createList.get(i);
            if (null == phys) {
                LOGGER.error("DeleteStackTask error, get null phys by order, stackID:{}, try to skip", stackID);
                continue;
            }

            taskList = deleteResource(phys, executor, crmgr);
            String[] params = null;
            int errorCode = 0;
            // Every future of the group is awaited even after one has failed, so all its deletions
            // finish before the result is judged. When several fail, the code and params of the
            // last failure in list order are kept.
            for (Future<Exception> task : taskList) {
                Exception result = null;
                try {
                    result = task.get();
                } catch (Exception e) {
                    LOGGER.error("DeleteStackTask error in get task, stack:" + this.stackEnv, e);
                    errorCode = 5100003;
                    continue;
                }
                if (null != result) {
                    LOGGER.error("DeleteStackTask error, stack:" + this.stackEnv, result);
                    if (result instanceof StackException) {
                        int tmpCode = ((StackException) result).getErrorCode();
                        params = ((StackException) result).getParams();
                        // A StackException with code 0 is mapped to 5100003 so that the failure is
                        // not read as success below.
                        errorCode = (0 == tmpCode ? 5100003 : tmpCode);
                    } else {
                        errorCode = 5100003;
                    }

                }
            }

            LOGGER.info("DeleteStackAsync error, errorCode : {}", errorCode);
            // Any failure stops the walk. Groups earlier in the list are left undeleted, and the
            // stack is marked DELETE_FAILED with this code.
            if (0 != errorCode) {
                LOGGER.error("DeleteStackTask error : ", errorCode);
                executor.shutdown();
                this.updateStack(stackID, StackStatus.DELETE_FAILED, errorCode, params);
                return;
            }
        }
        executor.shutdown();
        // Runs only after all groups are deleted. Both branches send the same RemoveAppRequest and
        // differ only in logging and exception text.
        try {
            StackType stackType = stackEnv.getStackType();
            if (StackType.CUSTOMER.equals(stackType)) {
                notifyIRMAppDel(stackID);
            } else {
                removeStackInfoToIRM(stackID);
            }
        } catch (StackException e) {
            LOGGER.error("DeleteStackTask error : ", e);
            this.updateStack(stackID, StackStatus.DELETE_FAILED, e.getErrorCode(), e.getParams());
            return;
        }
        // Error code 0 makes updateStack delete the stack row instead of updating it.
        this.updateStack(stackID, null, 0, null);
        LOGGER.info("DeleteStackTask finish, stackID:{}, forceDelete:{}", stackID, forceDelete);
    }

    /**
     * 从IRM中删除应用信息
     *
     * @param stackID 应用id
     * @throws StackException StackException
     */
    private void removeStackInfoToIRM(String stackID) throws StackException {
        LOGGER.debug("removeStackInfoToIRM start, stackID={}", stackID);

        // A ResourceOperationException has its code converted by ErrorCodeConvert, with 5100003 as
        // the fallback. Any other exception becomes 5100003. Either way a StackException is
        // thrown, and the caller turns it into DELETE_FAILED.
        try {
            RemoveAppRequest removeAppRequest = new RemoveAppRequest();
            removeAppRequest.setVappId(stackID);
            RemoteInstFactory.getVMServiceInst().removeApp(removeAppRequest);
        } catch (ResourceOperationException e) {
            String retCode = e.getCode();
            LOGGER.error("Remove Stack Info Failed! Irm errorCode is " + retCode, e);
            int iRetCode = ErrorCodeConvert.convertIRMCode("addApp", e.getCode(), 5100003);
            throw new StackException(iRetCode, "Register App Info Failed!", e);
        } catch (Exception e) {
            LOGGER.error("Remove Stack Info Failed! stackID is {} " + stackID, e);
            throw new StackException(5100003, "Register App Info Exception!", e);
        }
        LOGGER.debug("removeStackInfoToIRM end");
    }

    /**
     * 通知IRM删除
     *
     * @param appId 应用id
     * @throws StackException StackException
     */
    private void notifyIRMAppDel(String appId) throws StackException {

        LOGGER.debug("notifyIRMAppDel: appId={}", appId);

        // Same request and error mapping as removeStackInfoToIRM; this path is taken for CUSTOMER
        // stacks.
        try {
            RemoveAppRequest removeAppReq = new RemoveAppRequest();
            removeAppReq.setVappId(appId);
            RemoteInstFactory.getVMServiceInst().removeApp(removeAppReq);
        } catch (ResourceOperationException e) {
            LOGGER.error("notifyIRMAppDel: notifyIRMAppDel app vms failed. appId={}", appId);
            LOGGER.error("notifyIRMAppDel: ResourceOperationException e", e);
            int iRetCode = ErrorCodeConvert.convertIRMCode("addApp", e.getCode(), 5100003);
            throw new StackException(iRetCode, "removeApp App failed", e);
        } catch (Exception e) {
            LOGGER.error("Remove Stack Info Failed!", e);
            throw new StackException(5100003, "removeApp App Info Exception!", e);
        }
    }

    /**
     * 一阶段的删除资源
     *
     * @param phys 资源模板
     * @param executor 线程池
     * @param crmgr CloudResourceManager
     * @return 异步任务对象
     */
    private List<Future<Exception>> deleteResource(final Map<String, String> phys,
                                                   ExecutorService executor,
                                                   final ICloudResourceManager crmgr) {
        // Submits one task per key of the group and returns the futures without waiting. Each task
        // reports failure by returning the exception rather than throwing it, and a null result
        // means success.
        final String stackID = stackEnv.getStackId();
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        Set<String> keys = phys.keySet();
        for (final String key : keys) {
            Future<Exception> task = executor.submit(new Callable<Exception>() {
                public Exception call() {
                    ICloudResource cloudResource;
                    LOGGER.info("DeleteStackResourceTask start, stackID:{}, phyID:{}", stackID, key);

                    // A null handler fails only this key's task; the group's other tasks still
                    // run.
                    cloudResource = crmgr.getCloudResourceInstance(phys.get(key));

                    int count = 0;
                    if (null == cloudResource) {
                        LOGGER.error("CloudResource is null in deleteStackTask, stackID:{}, phyID:{}", stackID, key);
                        return (new Exception("DeleteStackResourceTask failed, cloudResource is null, stackID:"
                                + stackID + ", phyID:" + key));
                    }

                    try {
                        count = cloudResource.getCountsByResourceId(key);
                    } catch (StackException e) {
                        LOGGER.error("SelectStackResource failed,phyID:{}", key);
                        return (e);
                    }

                    // A count of 0 means no record exists for this resource, so it is treated as
                    // already gone and reported as success.
                    if (0 == count) {
                        LOGGER.info("Cannot find resource,phyID:{},info:{} in DeleteStackTask", key, count);
                        return null;
                    }

                    // The status is set to DELETE_IN_PROGRESS before the delete. On failure it is
                    // set to DELETE_FAILED with the exception's code and params, or 5100003 for a
                    // non-StackException. If that status write itself throws, its exception is
                    // returned in place of the delete error.
                    try {
                        cloudResource.updateResourceStatus(new ResourceUpdateParamsInfo(key,
                                StackResourceStatus.DELETE_IN_PROGRESS.toString(), 0, null, false));
                        cloudResource.delete(key, stackEnv, forceDelete, true);
                    } catch (StackException e) {
                        /**
                         * 记录错误信息
                         */
                        LOGGER.error("DeleteResource error in deleteStackTask, stackID:{}, phyID:{} in DeleteStackTask", stackID, key);
                        LOGGER.error("DeleteResource error in deleteStackTask", e);
                        try {
                            cloudResource.updateResourceStatus(new ResourceUpdateParamsInfo(key,
                                    StackResourceStatus.DELETE_FAILED.toString(), e.getErrorCode(), e.getParams(), true));
                        } catch (Exception e1) {
                            return e1;
                        }
                        return e;
                    } catch (Exception e) {
                        /**
                         * 记录错误信息
                         */
                        LOGGER.error("DeleteResource error in deleteStackTask, stackID:{}, phyID:{} in DeleteStackTask", stackID, key);
                        LOGGER.error("DeleteResource error in deleteStackTask", e);

                        try {
                            cloudResource.updateResourceStatus(new ResourceUpdateParamsInfo(key,
                                    StackResourceStatus.DELETE_FAILED.toString(), 5100003, null, true));
                        } catch (Exception e1) {
                            return e1;
                        }

                        return e;
                    }

                    LOGGER.info("DeleteStackResourceTask finish, stackID:{}, phyID:{}", stackID, key);

                    return null;
                }
            });
            taskList.add(task);
        }
        return taskList;
    }

    /**
     * 更新栈状态
     *
     * @param stackID     栈id
     * @param stackStatus 状态
     * @param errorCode   错误码
     * @param params      参数
     */
    private void updateStack(String stackID, StackStatus stackStatus, int errorCode, String[] params) {
        // The outcome depends on errorCode. A code of 0 removes the stack row, and stackStatus is
        // only logged. Any other code writes stackStatus, the code and params onto the row. DB
        // errors are logged, not thrown, so the thread ends either way.
        int updateResult = 0;

        if (0 == errorCode) {
            /**
             * DB操作
             */
            try {
                updateResult = stackDao.delete(stackID);
            } catch (DBOperatorException e) {
                LOGGER.error("DeleteStack error, DB error, stackID:" + stackID, e);
                return;
            } catch (StackException e) {
                LOGGER.error("DeleteStack error, DB error, stackID:" + stackID, e);
                return;
            }
            LOGGER.debug(
                    "UpdateStack and delete in deleteStackTask finish, stackID:{}, stackStatus:{},  updateResult:{}",
                    stackID, stackStatus, updateResult);
            return;
        } else {
            try {
                // The StackInfo carries only the stack ID, the status and the error code for this
                // update.
                StackInfo stackInfo = new StackInfo(null, null, stackID, null);
                stackInfo.setStackStatus(stackStatus);
                stackInfo.setStackStatusErrorCode(errorCode);
                updateResult = stackDao.update(stackInfo, params, null, true);
            } catch (DBOperatorException e) {
                LOGGER.error("UpdateStack in deleteStackTask error, DB error, try to ignore, stackID:" + stackID, e);
            }
            LOGGER.debug(
                    "UpdateStack and update in deleteStackTask finish, stackID:{}, errorCode:{}, stackStatus:{}, updateResult:{}",
                    stackID, errorCode, stackStatus, updateResult);
        }
    }

}
