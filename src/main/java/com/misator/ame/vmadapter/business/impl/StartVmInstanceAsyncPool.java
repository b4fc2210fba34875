/*
 * Starts a batch of virtual machines in the background and records each machine's outcome as a
 * resource status. A thread built with an executor and a StartVmRequest runs startVmInstanceTask,
 * which submits one job per VM to that executor and returns without waiting for them. Each job
 * calls startVminstance, which powers the VM on either through the IRM VM service and task center
 * or through the hybrid EC2 path, then optionally runs start commands, binds VLB addresses, waits
 * a settle interval and marks the resource running. The settle interval is a mutable static shared
 * by all instances and can be changed at runtime and persisted to application.properties.
 */
package com.misator.ame.vmadapter.business.impl;

import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.taskcenter.service.TaskCenterHelper;
import com.misator.ame.vlb.itfc.IVLBInnerService;
import com.misator.ame.vmadapter.business.model.TaskCenterOperateResponse;
import com.misator.ame.vmadapter.business.model.VmException;
import com.misator.ame.vmadapter.business.util.PropertiesHelper;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.misator.extern.irm.rpool.vt.model.common.IrmBatchAsynOptResponse;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.request.OperateBatchVmRequest;
import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVm;
import com.huawei.goku.business.ssp.uportal.service.hybrid.HybridVmOp;
import com.huawei.goku.common.exception.OperationException;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.taskcenter.common.TaskCenterTaskStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class StartVmInstanceAsyncPool extends Thread {
    private static final AppLogger LOGGER = AppLogger.getInstance(StartVmInstanceAsyncPool.class);
    /**
     * Relative path, so it resolves against the process working directory; both reading and
     * rewriting the interval use it.
     */
    private static final String APPLICATION_CONFIG_PROP = "config" + File.separatorChar + "application.properties";

    /**
     * Per-instance DAO used only to decide whether a VM instance ID belongs to the EC2 path or the
     * IRM path.
     */
    private final VmInstanceDBAccessor VM_DB_ACCESS =
            (VmInstanceDBAccessor) DaoFactory.getDaoObject(VmInstanceDBAccessor.class);
    private StartVmRequest startVmRequest;
    private ExecutorService startVmExecutor;

    /**
     * Read once when the class loads (default 300000 ms) and passed as the task-center wait limit
     * for IRM starts; later edits to the properties file do not affect it.
     */
    private static int maxQueryStartVmTimeout =
            PropertiesHelper.getAppProperties("max_query_startvm_timeout", 300000);
    /**
     * Milliseconds each IRM start sleeps after success before marking the VM running (default
     * 60000). It is static and shared by all pools, and updateStartVmIntervalTime replaces it at
     * runtime.
     */
    private static int startVmInternalTime =
            PropertiesHelper.getAppProperties("start_vm_internal", 60000);

    /**
     * The executor must be usable before run() is called, because every VM job is submitted to it;
     * the request is validated only when the thread runs.
     */
    public StartVmInstanceAsyncPool(String threadName, ExecutorService startExecutor, StartVmRequest startVmRequest) {
        super(threadName);
        setStartVmExecutor(startExecutor);
        setStartVmRequest(startVmRequest);
    }

    /**
     * Errors are logged and swallowed here, so the thread ends quietly and the caller learns about
     * per-VM failures only through the resource statuses written by the jobs.
     */
    @Override
    public void run() {
        String threadName = getName();
        LOGGER.info("startVmInstanceTask run, threadName:{}", threadName);
        try {
            startVmInstanceTask(getStartVmRequest());
        } catch (VmException e) {
            LOGGER.error("startVmInstanceTask failed, errorCode={}, errorMsg={}",
                    new Object[] {e.getErrorCode(), e.getMessage()});
            return;
        } catch (Exception e) {
            LOGGER.error("startVmInstanceTask failed", e);
            return;
        }

        LOGGER.info("startVmInstanceTask run finished, threadName:{}", threadName);
    }

    /**
     * 异步回调处理，并行启动VM任务
     */
    public void startVmInstanceTask(final StartVmRequest request) throws VmException {
        LOGGER.debug("Enter startVmInstanceTask,{}", request);
        if (request == null) {
            LOGGER.error("request is null");
            throw new VmException(5100003, "request is null");
        }

        if (!CheckRequest.checkStartVmRequest(request)) {
            LOGGER.error("request is illegal");
            throw new VmException(5100003, "request is illegal");
        }

        // The futures collected here are not read again in this method, so the batch is
        // fire-and-forget from the caller's point of view.
        List<Future<Exception>> taskList = new ArrayList<Future<Exception>>();
        List<String> startVmList = request.getVmList();
        final String stackID = request.getStackID();
        final String userID = request.getUserID();
        final String userRole = request.getUserRole();
        Future<Exception> task = null;
        VmException rejected = null;
        for (final String startVmID : startVmList) {
            // Submission is serialized on the class lock, so pools running in different threads
            // submit their VMs one at a time.
            synchronized (StartVmInstanceAsyncPool.class) {
                try {
                    task = startVmExecutor.submit(new Callable<Exception>() {
                        @Override
                        public Exception call() {
                            // A job that starts after the executor was shut down does nothing and
                            // yields null, leaving that VM's status untouched.
                            if (startVmExecutor.isShutdown()) {
                                LOGGER.error("createTaskExecutor.isShutdown()");
                                return null;
                            }

                            int value = 0;
                            Exception result = null;
                            try {
                                value = startVminstance(startVmID, request);
                                // A non-zero return is turned into a VmException, which falls to
                                // the generic catch below and records STATUS_START_FAILED with
                                // code 5100003.
                                if (value != 0) {
                                    LOGGER.error("submitCreateTask() return value is {}. startVmID={}, stackID={},"
                                            + "userID={}, userRole={}",
                                            new Object[] {value, startVmID, stackID, userID, userRole});
                                    throw new VmException(5100003, "submitCreateTask Error");
                                }
                                return result;
                            } catch (StackException e) {
                                LOGGER.error("submitCreateTask failed.", e);
                                try {
                                    // A failure to write the status is only logged; the original
                                    // exception is still returned as the job's result.
                                    VmInfoManager.updateResourceStatus(startVmID,
                                            StackResourceStatus.STATUS_START_FAILED.toString(), e.getErrorCode(),
                                            e.getParams());
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }
                                result = e;
                                return result;
                            } catch (Exception e) {
                                LOGGER.error("submitCreateTask failed.", e);
                                try {
                                    VmInfoManager.updateResourceStatus(startVmID,
                                            StackResourceStatus.STATUS_START_FAILED.toString(), 5100003,
                                            null);
                                } catch (StackException e1) {
                                    LOGGER.error("update vm status failed", e1);
                                }
                                result = e;
                                return result;
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    LOGGER.error("startVmInstanceTask submit task is rejected", e);
                    try {
                        VmInfoManager.updateResourceStatus(startVmID,
                                StackResourceStatus.STATUS_START_FAILED.toString(),
                                5601006, null);
                    } catch (StackException e1) {
                        LOGGER.error("update vm status failed", e1);
                    }
                    // If several submissions are rejected, only the last VmException is kept, and
                    // it is thrown after the loop once every VM has been tried.
                    rejected = new VmException(5100009, "startVmInstanceTask submit task"
                            + " is rejected");
                    continue;
                }
            }

            // Reached only when submit succeeded, because the rejection branch continues past it.
            taskList.add(task);
        }

        if (rejected != null) {
            throw rejected;
        }

        LOGGER.debug("Leave startVmInstanceTask.");
        return;

    }

    /**
     * 启动VM
     *
     * @param startVmID
     * @param request
     * @return 如果成功返回0，如果失败抛出异常
     * @throws StackException
     */
    private int startVminstance(String startVmID, StartVmRequest request) throws StackException {
        LOGGER.debug("Enter startVminstance, startVmID({})", startVmID);

        if (StringHelper.isNullOrEmpty(startVmID)) {
            LOGGER.error("input parameter startVmID is null or empty.");
            throw new StackException(5100003, "startVmID is null or empty.");
        }

        String userID = request.getUserID();
        String stackID = request.getStackID();

        // The physical resource ID is resolved to its attribute map; VmInstanceID is required,
        // while VmID is read without failing if it is missing and is used for logs and error
        // params.
        Map<String, VmResourceBean> mapRes = VmInfoManager.getResourceAttrByPhyId(startVmID);
        String vmInstanceID = VmInfoManager.getVmResourceValue(mapRes, "VmInstanceID");
        String vmID = VmInstanceMgt.getVmResourceValueWithoutException(mapRes, "VmID");

        LOGGER.debug("begin start vm, resourcePhyID({}), vmInstanceID({}), vmID({})",
                new Object[] {startVmID, vmInstanceID, vmID});

        // A task-center task ID is required up front; -1 means none could be allocated and the
        // start is abandoned before any VM call.
        long taskID = TaskCenterHelper.getTaskID("-1");
        if (taskID == -1) {
            LOGGER.error("getTaskID from task center error");
            throw new StackException(5100003, "getTaskID from task center error");
        }

        //调IRM接口开机
        com.misator.extern.irm.rpool.vm.model.request.StartVmRequest startVMRequest =
                new com.misator.extern.irm.rpool.vm.model.request.StartVmRequest();
        startVMRequest.setUserId(userID);
        startVMRequest.setAppId(stackID);

        List<String> list = new ArrayList<String>(1);
        list.add(vmInstanceID);
        startVMRequest.setVmIds(list);
        startVMRequest.setTaskId(taskID);

        // Chooses the start path: IRM instances go through startVm plus task-center polling, and
        // EC2 instances go through the hybrid operation and status polling.
        if (!VM_DB_ACCESS.isVMInstanceIDForEC2(vmInstanceID)) {
            IrmBatchAsynOptResponse irmResponse = null;
            try {
                irmResponse = RemoteInstFactory.getVMServiceInst().startVm(startVMRequest);
            } catch (ResourceOperationException e) {
                String retCode = e.getCode();
                LOGGER.error("start vm failed, startVm:{} for vmInstanceID({}).", new Object[] {retCode, vmInstanceID});
                // The IRM error code is mapped through ErrorCodeConvert, and 5102722 is used when
                // no mapping applies; the VM ID is attached as the message param.
                int iRetCode = ErrorCodeConvert.convertIRMCode("startVm", retCode,
                        5102722);
                throw new StackException(iRetCode, new String[] {vmID}, "start vm failed, startVm() failed:"
                        + iRetCode);
            } catch (Exception e) {
                LOGGER.error("start vm failed, startVm({}) exception", list);
                throw new StackException(5100003, "start vm failed, startVm(startVMRequest)"
                        + " exception", e);
            }

            if (irmResponse == null) {
                LOGGER.error("start vm failed, startVm({}) return null.", list);
                throw new StackException(5100003, "start vm failed, startVm return null.");
            }

            // Blocks this job until the task reaches SUCCESS or FAILED or maxQueryStartVmTimeout
            // passes. A result of -1 maps to 5102722, 1 maps to 5102754, any other non-zero value
            // is converted as an IRM code, and 0 continues.
            TaskCenterOperateResponse taskResult = TaskCenterHelper
                    .waitTaskCenterOperate(taskID, TaskCenterTaskStatus.SUCCESS,
                            TaskCenterTaskStatus.FAILED, maxQueryStartVmTimeout);
            if (taskResult.getResult() == -1
                    || taskResult.getResult() == 1) {
                LOGGER.error("Start vm over max time({}) or failed({}), vmId:{}",
                        new Object[] {maxQueryStartVmTimeout, taskResult, vmID});
                int errorCode = taskResult.getResult() == -1
                        ? 5102722 : 5102754;
                throw new StackException(errorCode, new String[] {vmID}, "start vm failed");
            }
            if (taskResult.getResult() != 0) {
                LOGGER.error("start vm error, vmId:{}", vmID);
                int errorCode = ErrorCodeConvert.convertIRMCode("startVm",
                        String.valueOf(taskResult.getResult()), 5102722);
                throw new StackException(errorCode, new String[] {vmID}, "start vm failed");
            }

            // Start commands run when the software service reports StartCommands for this resource
            // or the map carries VMStartCommands. The VM is checked first because the commands are
            // run on it.
            boolean bExsitSoftwreCmd = InternalServiceFactory.newService(ISoftwareInnerService.class)
                    .isExsitSoftwareCommand("StartCommands", mapRes);
            if (bExsitSoftwreCmd || mapRes.get("VMStartCommands") != null) {
                VmInstanceMgt.checkPVMValid(vmInstanceID, userID, stackID);
                runStartCommad(new CommandParam(list, startVmID, stackID, userID, mapRes));
            }

            String templateJson = request.getTemplateJson();
            // VLB binding happens only when the request carries a template, and only after the VM
            // has started.
            if (StringUtils.isNotEmpty(templateJson)) {
                bindVmVlb(templateJson, request, vmInstanceID, vmID);
            }

            try {
                LOGGER.info("start vm success,sleep begin");
                // Gives the started VM the configured settle time before it is marked running.
                // With the default 60000 this holds the executor thread for one minute per VM.
                Thread.sleep(startVmInternalTime);
                LOGGER.info("start vm success,sleep end");
            } catch (InterruptedException e) {
                LOGGER.error("Thread sleep error when waiting for start vminstance to sleep ");
            }

            // The status is written as running with code 0 only after every earlier step has
            // succeeded; any throw above leaves it to the job's failure handler.
            VmInfoManager.updateResourceStatus(startVmID, "running", 0, null);

            LOGGER.debug("end startVminstance, resourcePhyID({}), vmInstanceID({})",
                    new Object[] {startVmID, vmInstanceID});

            return 0;
        } else {
            OperateBatchVmRequest operateReq = new OperateBatchVmRequest();
            operateReq.setType("start");

            List<String> ec2InstIDs = new ArrayList<String>();

            ec2InstIDs.add(vmInstanceID);
            operateReq.setVmIds(ec2InstIDs);

            try {
                // Only an OperationException is converted here (to 5100003); the request asks for
                // a start of the single EC2 instance ID.
                HybridVm.operateVm(null, operateReq, 33L, null, null, null);
            } catch (OperationException e) {
                LOGGER.error("startVminstance: OperationException e", e);
                throw new StackException(5100003);
            }

            // The EC2 path has no settle sleep and no start commands; it is marked running as soon
            // as polling reports the instance running.
            waitStartEC2Instance(vmInstanceID);
            VmInfoManager.updateResourceStatus(startVmID, "running", 0, null);
            LOGGER.info("startVminstance: start ec2 instance succeed");

            return 0;
        }
    }

    /**
     * 等待VM启动
     *
     * @param ec2InstID
     */
    private void waitStartEC2Instance(String ec2InstID) throws StackException {
        // Poll budget: 600000 / 20000 + 1 = 31 polls. Each poll that is not running is followed by
        // a 20 s sleep, so a VM that never starts fails after about 31 × 20 s = 620 s.
        int maxQueryApplyVmTimeout = 600000;
        int iMaxTimes = maxQueryApplyVmTimeout / 20000 + 1;

        for (int i = 0; i < iMaxTimes; i++) {
            ListVmInfoResponse listVMInfoResp = new ListVmInfoResponse();
            try {
                listVMInfoResp = HybridVmOp.listVm(ec2InstID);
            } catch (Exception e) {
                LOGGER.error("waitStartEC2Instance: Exception e", e);
                throw new StackException(5100003,
                        "describe vmstatus failed, describeVmStatus() exception", e);
            }

            // Only the first entry of the listing is examined. A null entry ends the wait the same
            // way a running status does.
            VmBaseInfo vmInfo = listVMInfoResp.getVms().get(0);
            if (vmInfo == null || "running".equals(vmInfo.getStatus())) {
                LOGGER.info("waitStartEC2Instance: vm started succeed. vmInstance={}", ec2InstID);
                return;
            } else {

                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException e) {
                    LOGGER.error("waitStartEC2Instance: sleep error.");
                    // The interrupt flag is restored before converting the interrupt into a
                    // StackException, so the executor thread still sees it.
                    Thread.currentThread().interrupt();
                    throw new StackException(5100003, "wait for vm instance start interrupted", e);
                }
            }
        }

        LOGGER.error("start vm instance({}) timeout.", ec2InstID);
        // Exhausting the poll budget is reported as 5102754, the same code the IRM path uses for a
        // task-center result of 1.
        throw new StackException(5102754, "start vm instance timeout.");
    }

    /**
     * 下发启动命令：包括：启动VM，启动软件命令
     *
     * @param cmdParam 启动命令参数
     */
    private void runStartCommad(CommandParam cmdParam) throws StackException {
        // The command request supplies the node ID, node IP and OS type that both the VM start
        // commands and the software start below are sent to.
        CommandRequest commandRqt = VmInstanceMgt.buildCommandInfo(cmdParam);
        boolean isNeedWait = false;
        String vmID = commandRqt.getVmID();
        String vmNodeID = commandRqt.getVmNodeID();
        String vmInstanceId = cmdParam.getVmList().get(0);
        String vmNodeIP = commandRqt.getVmNodeIP();
        OsType osType = commandRqt.getOsType();
        String resourcePhyID = cmdParam.getResourcePhyID();
        String stackID = cmdParam.getStackID();
        Map<String, VmResourceBean> mapRes = cmdParam.getMapRes();

        // With VMStartCommands present, test commands run first (waiting until the node answers),
        // then the VM start commands; a failure here throws, and the software start is not
        // attempted.
        if (mapRes.get("VMStartCommands") != null) {
            // 执行启动命令：启动VM
            try {
                VmCommandManager.tryToRunTestCommands(vmNodeIP, vmNodeID, osType, true, cmdParam.getVmList().get(0));
                VmCommandManager.runCommandsOnVm(mapRes.get("VMStartCommands"), vmNodeIP, vmNodeID,
                        osType, cmdParam.getVmList().get(0));
            } catch (StackException e) {
                LOGGER.error("run start cmd of vm on vm:{} vmIP:{} failed", new Object[] {vmID, vmNodeIP});
                LOGGER.error("run start cmd of vm failed.", e);
                // Error mapping shared with the software step: 5102748 becomes a new 5102754
                // timeout exception, 5102727 becomes 5102740, and any other code becomes 5102741.
                // The same exception is rethrown with the VM ID as its param.
                if (5102748 == e.getErrorCode()) {
                    throw new StackException(5102754, new String[] {vmID}, "start vm timeout");
                }
                if (5102727 == e.getErrorCode()) {
                    e.setErrorCode(5102740);
                } else {
                    e.setErrorCode(5102741);
                }
                e.setParams(new String[] {vmID});
                throw e;
            }
            LOGGER.debug("run start command successfully!");
        } else {
            // 下发启动命令：启动software命令
            LOGGER.debug("run start cmd of software need to wait!");
            // Without VM start commands, the readiness test has not been run yet, so it must run
            // before the software start.
            isNeedWait = true;
        }

        // Only the first entry of the VM list is used as the instance ID; startVminstance always
        // passes a one-element list.
        RequestInfo reqInfo = new RequestInfo(resourcePhyID, osType, vmNodeID, vmNodeIP, stackID, vmInstanceId);
        try {

            if (isNeedWait) {
                VmCommandManager.tryToRunTestCommands(vmNodeIP, vmNodeID, osType, true, cmdParam.getVmList().get(0));
            } else {
                LOGGER.debug("no need to wait and retry run start cmd of software!");
            }

            // The software start runs in both branches once the node has passed its test commands.
            InternalServiceFactory.newService(ISoftwareInnerService.class).start(reqInfo, mapRes);
            return;
        } catch (StackException e) {
            LOGGER.error("run start cmd of software on vm:{} vmIP:{} failed", new Object[] {vmID, vmNodeIP});
            LOGGER.error("run start cmd of software failed.", e);
            if (5102748 == e.getErrorCode()) {
                throw new StackException(5102754, new String[] {vmID}, "start vm timeout");
            }
            if (5102727 == e.getErrorCode()) {
                e.setErrorCode(5102740);
            } else {
                e.setErrorCode(5102741);
            }
            e.setParams(new String[] {vmID});
            throw e;
        }
    }

    private void bindVmVlb(String templateJson, StartVmRequest request, String vmInstanceId, String vmRid)
            throws StackException {
        JSONObject vmTemplateJson = null;
        JSONObject vmTemplatePropertiesJson = null;
        VMTemplateData vmtData = null;
        try {
            // A template that parses to something other than a JSON object raises
            // ClassCastException. That case and JSON errors while parsing or reading Properties
            // both surface as 5100003 without detail.
            vmTemplateJson = (JSONObject) JSONSerializer.toJSON(templateJson);
            vmTemplatePropertiesJson = vmTemplateJson.getJSONObject("Properties");
        } catch (JSONException e) {
            LOGGER.error("JSONException error. templateJson={}", templateJson);
            throw new StackException(5100003);
        } catch (ClassCastException e) {
            LOGGER.error("Invalid template, ClassCastException. templateJson={}", templateJson);
            throw new StackException(5100003);
        }

        try {
            // The template properties are combined with the request's VLB listener info to derive
            // the NIC bind information passed to the VLB service.
            vmtData = new VMTemplateData(vmTemplatePropertiesJson, null, request.getVlbListenerInfos());

        } catch (StackException e) {
            LOGGER.error("startVm,  VMTemplateData failed", e);
            throw new StackException(5100003);
        }

        // Binds the instance's addresses to the VLB under the requesting user. The VM has already
        // been started, so a failure here marks a running VM as start-failed.
        InternalServiceFactory.newService(IVLBInnerService.class).bindIpToVLB(vmInstanceId, vmRid,
                request.getUserID(), vmtData.getNicBindInfos());
    }

    public void setStartVmRequest(StartVmRequest startVmRequest) {
        this.startVmRequest = startVmRequest;
    }

    public StartVmRequest getStartVmRequest() {
        return startVmRequest;
    }

    public void setStartVmExecutor(ExecutorService startVmExecutor) {
        this.startVmExecutor = startVmExecutor;
    }

    public ExecutorService getStartVmExecutor() {
        return startVmExecutor;
    }

    /**
     * Reports the interval in whole minutes with integer division: 60000 gives 1, and 90000 also
     * gives 1.
     */
    public static int getStartVmIntervalTime() {
        return startVmInternalTime / 60000;
    }

    /**
     * Synchronized so concurrent updates do not interleave their read-modify-write of the
     * properties file. Returns 0 on success, 5100002 for a non-positive interval and 5100003 for
     * any I/O or other failure.
     */
    public static synchronized int updateStartVmIntervalTime(int interval) {
        if (interval <= 0) {
            LOGGER.error("updateStartVmIntervalTime: interval invalid. interval={}", interval);
            return 5100002;
        }

        InputStream input = null;
        OutputStream output = null;
        Properties prop = new Properties();
        try {
            input = new FileInputStream(new File(APPLICATION_CONFIG_PROP));
            prop.load(input);

            // Minutes are stored as milliseconds, so 5 becomes "300000". The product is int
            // arithmetic, so it fits only for interval up to 35791.
            prop.setProperty("start_vm_internal", Integer.toString(interval * 60000));

            // The input stream is closed before the same file is reopened for writing; the second
            // close in finally is harmless.
            input.close();

            output = new FileOutputStream(new File(APPLICATION_CONFIG_PROP));
            // Rewrites the whole file from the loaded properties, so other keys are kept but the
            // file's original comments and ordering are not.
            prop.store(output, null);

            // Update startVmInternalTime
            startVmInternalTime = interval * 60000;

            LOGGER.info("updateStartVmIntervalTime: interval={} changed succeed", interval);
        } catch (Exception e) {
            LOGGER.error("updateStartVmIntervalTime: interval={}", interval);
            LOGGER.error("updateStartVmIntervalTime: Exception e", e);

            return 5100003;
        } finally {
            // close input
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e1) {
                    LOGGER.error("updateStartVmIntervalTime: input Exception e1", e1);
                }
            }

            // close output
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e1) {
                    LOGGER.error("updateStartVmIntervalTime: output Exception e1", e1);
                }
            }
        }

        return 0;
    }
}
