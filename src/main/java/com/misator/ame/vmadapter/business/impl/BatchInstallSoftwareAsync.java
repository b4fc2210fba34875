/*
 * Runs a batch software or script install across several VMs through the task center and an
 * executor. A caller first invokes initBatchInstallSoftware, which converts the request to install
 * beans and checks them, registers a parent task and one subtask per VM, submits one
 * BatchInstallTaskManager per registered VM, and stores the submitted entries in the database.
 * Each submission's Future goes into taskList, which run later walks, blocking on each in turn.
 * The thread must therefore be started only after init returns; otherwise run finds an empty list
 * and ends at once. The first failed task ends the wait with a StackException that run logs.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vmadapter.business.constants.Const;
import com.misator.ame.vmadapter.business.constants.ErrorCode;
import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;
import com.misator.ame.vmadapter.itfc.model.SoftwareInfo;
import com.misator.ame.vmadapter.itfc.model.SoftwareInstallInfoBean;
import com.misator.ame.vmadapter.itfc.request.BatchInstallSoftwareRequest;
import com.misator.ame.vmadapter.repository.InstallInfoDBAccessor;
import com.huawei.goku.taskcenter.common.InnerModule;
import com.huawei.goku.taskcenter.common.TaskCenterStatusPolicy;
import com.huawei.goku.taskcenter.common.TaskOperationException;
import com.huawei.goku.taskcenter.model.request.TCApplySubTaskRequest;
import com.huawei.goku.taskcenter.model.request.TCRegisterTaskRequest;
import com.huawei.goku.taskcenter.service.ITaskCenterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * Extends Thread so the wait for all install results happens on its own thread, while init runs on
 * the caller's thread; the two share taskList and the request field.
 */
public class BatchInstallSoftwareAsync extends Thread
{
    private static final AppLogger LOGGER = AppLogger.getInstance(BatchInstallSoftwareAsync.class);
    
    // 异步任务列表
    List<Future<Exception>> taskList = new ArrayList<>();
    
    /**
     * This executor runs one BatchInstallTaskManager per VM and is also handed to each manager.
     */
    private ExecutorService batchInstallExecutor;
    
    /**
     * The registration methods read the user ID, type flag and task ID from this request, and init
     * writes the parent task ID back into it.
     */
    private BatchInstallSoftwareRequest batchInstallRequest;
    
    /**
     * Stores references only; nothing is registered or submitted until initBatchInstallSoftware is
     * called.
     */
    public BatchInstallSoftwareAsync(String threadName, ExecutorService batchInstallExecutor,
        BatchInstallSoftwareRequest batchInstallRequest)
    {
        super(threadName);
        this.batchInstallExecutor = batchInstallExecutor;
        this.batchInstallRequest = batchInstallRequest;
        
    }
    
    /**
     * Synchronized on this instance, so two init calls on one object cannot interleave. Each call
     * registers a new parent task and appends to taskList rather than replacing it.
     */
    public synchronized void initBatchInstallSoftware()
        throws StackException
    {
        LOGGER.debug("initBatchInstallSoftware start");
        
        // Reads through the getter, so a request swapped in by setBatchInstallRequest is the one
        // used.
        BatchInstallSoftwareRequest batchRequest = this.getBatchInstallRequest();
        if (batchRequest == null)
        {
            LOGGER.error("initBatchInstallSoftware, batchRequest is null");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "batchRequest is null");
        }
        
        List<BatchInstallInfos> installInfoList = batchRequest.getInstallInfoList();
        if (installInfoList == null)
        {
            LOGGER.error("initBatchInstallSoftware error, installInfoList is null");
            throw new StackException(ErrorCode.BATCH_INSTALL_PARA_INVALID, "installInfoList is null");
        }
        
        // This first conversion only feeds checkInstallInfo, which runs before any task-center
        // call, so a check that throws leaves no parent task registered.
        List<SoftwareInstallInfoBean> installBeanList = transformInstallBean(installInfoList);
        
        InstallInfoDBAccessor.getInstance().checkInstallInfo(installBeanList);
        
        // 父任务名称取第一个安装信息的软件名称
        String softwareName = null;
        // For two VMs with one software each, the list holds two beans and the first VM's software
        // name becomes the parent task name; if the list is empty, the parent is registered with a
        // null name.
        if (installBeanList != null && installBeanList.size() > 0 && installBeanList.get(0) != null)
        {
            softwareName = installBeanList.get(0).getSoftwareName();
        }
        
        long taskID = registBatchInstallParentTask(softwareName);
        
        // The literal -1 here equals Const.INVALID_TASK_ID.
        if (taskID == -1)
        {
            LOGGER.error("initBatchInstallSoftware error, taskID is invalid.");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "taskID is invalid");
        }
        
        // The parent ID must be set before the next two calls, because both read it back from the
        // request.
        batchRequest.setTaskID(taskID);
        
        // Only VMs whose subtask registration succeeded come back; skipped VMs are never submitted
        // or stored.
        List<BatchInstallInfos> tempInstallInfos = registBatchInstallSubtasks(batchRequest);
        
        tempInstallInfos = submitBatchInstallTask(batchRequest, tempInstallInfos);
        
        // Beans are rebuilt from the submitted subset only, so the insert covers just the VMs
        // whose task reached the executor, each with a fresh UTC timestamp.
        installBeanList = transformInstallBean(tempInstallInfos);
        
        InstallInfoDBAccessor.getInstance().insert(installBeanList);
        
        LOGGER.debug("initBatchInstallSoftware end");
    }
    
    /**
     * Flattens VMs into one bean per VM and software pair, tagging each with the VM id and the
     * current UTC time, and skips null VMs and null software lists. For example, VM a with two
     * software and VM b with none give two beans, both carrying a's id.
     */
    private List<SoftwareInstallInfoBean> transformInstallBean(List<BatchInstallInfos> installInfoList)
        throws StackException
    {
        LOGGER.debug("transformInstallBean start");
        if (installInfoList == null)
        {
            LOGGER.error("transformInstallBean error, installInfoList is null");
            throw new StackException(ErrorCode.BATCH_INSTALL_PARA_INVALID, "installInfoList is null");
        }
        
        List<SoftwareInstallInfoBean> installBeanList = new ArrayList<>();
        List<SoftwareInfo> vmSoftwareInfos;
        for (BatchInstallInfos installInfo : installInfoList)
        {
            if (installInfo == null)
            {
                continue;
            }
            
            vmSoftwareInfos = installInfo.getVmSoftwareInfos();
            if (vmSoftwareInfos == null)
            {
                continue;
            }
            
            for (SoftwareInfo software : vmSoftwareInfos)
            {
                LOGGER.debug("transformInstallBean, software={}", software);
                
                installBeanList.add(new SoftwareInstallInfoBean(software,
                    installInfo.getId(),
                    DateTimeHelper.getLongByCurrentUtcTime()));
            }
        }
        LOGGER.debug("transformInstallBean end");
        
        return installBeanList;
        
    }
    
    /**
     * 
     * registBatchInstallParentTask 函数说明 批量安装的父任务
     * 
     */
    private long registBatchInstallParentTask(String softwareName)
        throws StackException
    {
        LOGGER.debug("registBatchInstallParentTask start");
        
        // The parent ID comes from TaskCenterHelper for the request's user, and -1 is treated as
        // failure.
        long taskID = TaskCenterHelper.getTaskID(this.batchInstallRequest.getUserID());
        
        if (taskID == -1)
        {
            LOGGER.error("registBatchInstallParentTask error, getTaskID from task center error");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "getTaskID from task center error");
        }
        
        try
        {
            ITaskCenterService taskCenterService =
                (ITaskCenterService)ServiceProxyFactory.lookup(ITaskCenterService.class);
            
            String eventType = null;
            // A type flag equal to Const.SCRIPTTYPE, which holds the text Software, or any flag
            // other than Script gives the batch software event; only Script gives the batch script
            // event.
            if (this.batchInstallRequest.getTypeFlag().equals(Const.SCRIPTTYPE))
            {
                eventType = Const.EVENT_TYPE_VM_SOFTWARE_BATCHINSTALL;
            }
            else if (this.batchInstallRequest.getTypeFlag().equals("Script"))
            {
                eventType = Const.EVENT_TYPE_VM_SCRIPT_BATCHINSTALL;
            }
            else
            {
                eventType = Const.EVENT_TYPE_VM_SOFTWARE_BATCHINSTALL;
            }
            
            TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME,
                taskID,
                eventType,
                Const.ENTITY_ID_TYPE_AME_VM,
                softwareName);
            
            registerTaskRequest.setNeedCallbackQuery(false);
            
            taskCenterService.registerTask(registerTaskRequest);
        }
        catch (TaskOperationException e)
        {
            LOGGER.error("registBatchInstallParentTask error, TaskOperationException is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "registTask error");
        }
        catch (Exception e)
        {
            LOGGER.error("registBatchInstallParentTask error, Exception is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "registTask error");
        }
        
        LOGGER.debug("registBatchInstallParentTask end, taskID={}", taskID);
        return taskID;
    }
    
    /**
     * 
     * registBatchInstallSubtasks 注册批量安装的子任务
     * 
     * @throws StackException
     */
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    private List<BatchInstallInfos> registBatchInstallSubtasks(BatchInstallSoftwareRequest batchRequest)
        throws StackException
    {
        LOGGER.debug("registBatchInstallSubtasks start");
        List<BatchInstallInfos> installInfoList = batchRequest.getInstallInfoList();
        
        // Unlike transformInstallBean, this rejects an empty list as well as a null one.
        if (installInfoList == null || installInfoList.isEmpty())
        {
            LOGGER.info("registBatchInstallSubtasks, input para is null or empty");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "installInfoList is null or empty");
        }
        
        List<BatchInstallInfos> installBeanList = new ArrayList<>();
        long taskID = batchRequest.getTaskID();
        List<SoftwareInfo> vmSoftwareInfos;
        SoftwareInfo softwareInfo;
        long subTaskId = -1;
        // A failure for one VM (a null entry, no software, a null first software or a registration
        // error) skips that VM without failing the batch.
        for (BatchInstallInfos installInfo : installInfoList)
        {
            if (installInfo == null)
            {
                LOGGER.warn("registBatchInstallSubtasks, vmInfo is null");
                continue;
            }
            
            vmSoftwareInfos = installInfo.getVmSoftwareInfos();
            if (vmSoftwareInfos == null || vmSoftwareInfos.isEmpty())
            {
                LOGGER.error("registBatchInstallSubtasks, vmSoftwareInfos is null or empty");
                continue;
            }
            
            // 只取每个VM的第一个SoftwareInfo
            softwareInfo = vmSoftwareInfos.get(0);
            if (softwareInfo == null)
            {
                LOGGER.error("registBatchInstallSubtasks, softwareInfo is null or empty");
                continue;
            }
            
            // 通过任务中心进行注册子任务
            try
            {
                // The subtask carries only the first software's ID. Any further software listed
                // for the VM still becomes beans later but gets no subtask of its own.
                subTaskId = registSubtask(taskID,
                    installInfo.getId(),
                    installInfo.getVmName(),
                    softwareInfo.getSoftwareID(),
                    batchRequest.getUserID());
                // This writes the ID onto the request's own entry object, the same one later
                // handed to BatchInstallTaskManager.
                installInfo.setSubTaskID(subTaskId);
            }
            catch (StackException e)
            {
                LOGGER.error("registBatchInstallSubtasks, registSubtask failed.", e);
                continue;
            }
            
            installBeanList.add(installInfo);
        }
        
        try
        {
            ITaskCenterService taskCenterService =
                (ITaskCenterService)ServiceProxyFactory.lookup(ITaskCenterService.class);
            // This is called even when every VM was skipped and the returned list is empty.
            taskCenterService.subTaskApplyOver(taskID, TaskCenterStatusPolicy.END_BY_ALL_SUB);
        }
        catch (TaskOperationException e)
        {
            LOGGER.error("registBatchInstallSubtasks error, TaskOperationException is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "subTaskApplyOver error");
        }
        catch (Exception e)
        {
            LOGGER.error("registBatchInstallSubtasks error, Exception is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "subTaskApplyOver error");
        }
        
        LOGGER.debug("registBatchInstallSubtasks end");
        return installBeanList;
    }
    
    /**
     * 
     * 函数说明 为虚机申请并注册子任务
     * 
     */
    private long registSubtask(long taskId, String rid, String vmName, String softwareID, String userId)
        throws StackException
    {
        LOGGER.debug("registSubtask start, taskId={}, rid={}, vmName={}, softwareID={}, userId={}",
            taskId,
            rid,
            vmName,
            softwareID,
            userId);
        
        // Applies for a subtask ID under the parent, then registers it under the VM name with an
        // appData map. Any failure, including a failed service lookup, becomes
        // INTERNAL_SERVICE_ERROR.
        TCApplySubTaskRequest applySubTaskRequest = new TCApplySubTaskRequest(userId, taskId);
        long subTaskId = 0;
        
        try
        {
            ITaskCenterService taskCenterService =
                (ITaskCenterService)ServiceProxyFactory.lookup(ITaskCenterService.class);
            subTaskId = taskCenterService.applySubTask(applySubTaskRequest);
            
            String eventType = null;
            // Same flag mapping as for the parent task, but it picks the single-VM event types.
            if (this.batchInstallRequest.getTypeFlag().equals(Const.SCRIPTTYPE))
            {
                eventType = Const.EVENT_TYPE_VM_SOFTWARE_INSTALL;
            }
            else if (this.batchInstallRequest.getTypeFlag().equals("Script"))
            {
                eventType = Const.EVENT_TYPE_VM_SCRIPT_INSTALL;
            }
            else
            {
                eventType = Const.EVENT_TYPE_VM_SOFTWARE_INSTALL;
            }
            
            TCRegisterTaskRequest registerTaskRequest = new TCRegisterTaskRequest(InnerModule.AME,
                subTaskId,
                eventType,
                Const.ENTITY_ID_TYPE_AME_VM,
                vmName);
            
            // The map uses the Const.PARA_CALL_BACK_* names as keys; the registration time is a
            // long from DateTimeHelper.
            Map<String, Object> appData = new HashMap<>();
            appData.put(Const.PARA_CALL_BACK_VMIRD, rid);
            appData.put(Const.PARA_CALL_BACK_SOFTWAREID, softwareID);
            appData.put(Const.PARA_CALL_BACK_REGISTTIME, DateTimeHelper.getLongByCurrentUtcTime());
            registerTaskRequest.setAppData(appData);
            taskCenterService.registerTask(registerTaskRequest);
        }
        catch (TaskOperationException e)
        {
            LOGGER.error("RegisterTask error, TaskOperationException is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "ApplySubTask error");
        }
        catch (Exception e)
        {
            LOGGER.error("RegisterTask error, Exception is", e);
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "ApplySubTask error");
        }
        LOGGER.debug("registSubtask end, subTaskId={}", subTaskId);
        return subTaskId;
    }
    
    /**
     * Blocks until every submitted task finishes or one fails. Failures are only logged, never
     * rethrown, so the code that started the thread learns of them only through the log.
     */
    @Override
    @SuppressWarnings("PMD.AvoidCatchingGenericException")
    public void run()
    {
        String threadName = this.getName();
        LOGGER.info("queryBatchInstallTaskStatus run, threadName:{}", threadName);
        
        try
        {
            queryBatchInstallTaskStatus();
        }
        catch (StackException e)
        {
            LOGGER.error("queryBatchInstallTaskStatus failed, errorCode={}, errorMsg={}",
                e.getErrorCode(),
                e.getMessage());
            return;
        }
        catch (Exception e)
        {
            LOGGER.error("queryBatchInstallTaskStatus failed", e);
            return;
        }
        LOGGER.info("queryBatchInstallTaskStatus run finished, threadName:{}", threadName);
    }
    
    /**
     * 
     * submitBatchInstallTask 函数说明 提交异步任务
     * 
     * @throws StackException
     */
    @SuppressWarnings({"PMD.AvoidCatchingGenericException"})
    public List<BatchInstallInfos> submitBatchInstallTask(BatchInstallSoftwareRequest request,
        List<BatchInstallInfos> installBeanList)
        throws StackException
    {
        LOGGER.debug("submitBatchInstallTask Start, request={}", request);
        if (request == null)
        {
            LOGGER.error("submitBatchInstallTask, request is null");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "request is null");
        }
        
        if (!request.check())
        {
            LOGGER.error("submitBatchInstallTask, request is illegal");
            throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "request is illegal");
        }
        
        // 创建执行任务
        Future<Exception> task = null;
        
        // Returns the entries the executor accepted. A rejected submission is logged, and its
        // entry is left out of both taskList and the result.
        List<BatchInstallInfos> backInstallInfos = new ArrayList<>();
        
        for (BatchInstallInfos installInfo : installBeanList)
        {
            // Locking the class object serialises submissions across all instances, not just this
            // one.
            synchronized (BatchInstallSoftwareAsync.class)
            {
                try
                {
                    // 产生并提交一个任务
                    task = batchInstallExecutor.submit(new BatchInstallTaskManager(batchInstallExecutor,
                        installInfo,
                        request.getUserID(),
                        request.getUserRole(),
                        request.getTaskID()));
                }
                catch (RejectedExecutionException e)
                {
                    LOGGER.error("submitBatchInstallTask submit task is rejected", e);
                    continue;
                }
            }
            // This line is reached only when submit succeeded, because a rejection continues
            // before it; otherwise task would still hold the previous Future and be added twice.
            taskList.add(task);
            backInstallInfos.add(installInfo);
        }
        
        LOGGER.debug("submitBatchInstallTask end");
        return backInstallInfos;
    }
    
    /**
     * 
     * queryBatchInstallTaskStatus 函数说明 查询异步任务
     * 
     * @throws StackException
     */
    public void queryBatchInstallTaskStatus()
        throws StackException
    {
        // 遍历异步执行结果，result不为null即表示任务失败
        Exception result;
        // Futures are awaited in submission order. The first failure throws, and the remaining
        // futures are neither awaited nor cancelled here.
        for (Future<Exception> taskTmp : taskList)
        {
            // 等待异步任务执行结束
            result = null;
            try
            {
                // get() waits with no timeout. Interruption, cancellation, or an exception thrown
                // inside the task all land in the catch and become INTERNAL_SERVICE_ERROR.
                result = taskTmp.get();
            }
            catch (Exception e)
            {
                LOGGER.error("batchInstallSoftware runtask Error.", e);
                throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "batchInstallSoftware runtask Error.");
            }
            
            if (null != result)
            {
                LOGGER.error("batchInstallSoftware runtask Failed!, result={}", result);
                // A StackException result keeps its error code: a task returning one with code
                // 5102750 surfaces as 5102750. Any other exception type becomes
                // INTERNAL_SERVICE_ERROR.
                if (result instanceof StackException)
                {
                    throw new StackException(((StackException)result).getErrorCode(),
                        "batchInstallSoftware runtask Failed.");
                }
                throw new StackException(ErrorCode.INTERNAL_SERVICE_ERROR, "batchInstallSoftware runtask Failed.");
            }
        }
    }
    
    /**
     * @return the batchInstallRequest
     */
    public BatchInstallSoftwareRequest getBatchInstallRequest()
    {
        return batchInstallRequest;
    }
    
    /**
     * @param batchInstallRequest
     *            the batchInstallRequest to set
     */
    public void setBatchInstallRequest(BatchInstallSoftwareRequest batchInstallRequest)
    {
        // Replacing the request after init leaves already submitted tasks unchanged, since they
        // received the user ID, role and task ID at submission.
        this.batchInstallRequest = batchInstallRequest;
    }
    
    /**
     * @return the batchInstallExecutor
     */
    public ExecutorService getBatchInstallExecutor()
    {
        return batchInstallExecutor;
    }
    
    /**
     * @param batchInstallExecutor
     *            the batchInstallExecutor to set
     */
    public void setBatchInstallExecutor(ExecutorService batchInstallExecutor)
    {
        // A new executor affects only later submitBatchInstallTask calls; futures already in
        // taskList stay with the executor that created them.
        this.batchInstallExecutor = batchInstallExecutor;
    }
    
}
