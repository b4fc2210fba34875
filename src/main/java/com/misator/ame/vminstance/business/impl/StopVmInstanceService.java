/*
 * Stops one virtual machine and waits until it is reported stopped. stop validates the stack
 * environment and the physical id, then reads the VM's resource attributes to get its instance id
 * and VM id. It sends a stop request through the VM adapter service and passes the same
 * one-element id list to the inherited queryVmRunningStatus. That call polls until the VM reaches
 * the stopped status, the stop-failed status, or the poll limit. Every failure path ends in a
 * StackException, so a normal return means the VM was reported stopped.
 */
package com.misator.ame.vminstance.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.AppPropertyHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.itfc.response.StopVmResponse;
import com.misator.ame.vminstance.business.model.QueryVmRuningStatusResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * 负责停止虚机.
 */
public class StopVmInstanceService extends VmInstanceCommonService {

    private final AppLogger LOGGER = AppLogger.getInstance(StopVmInstanceService.class);

    /**
     * 停止虚机状态查询的超时时间（毫秒）.
     */
    private int maxQueryStopVmTimeout = AppPropertyHelper.getAppIntProperties("max_query_stopvm_timeout", 1800000);

    /**
     * 停止虚机.
     *
     * @param resourcePhyID vm相应的资源物理id
     * @param stackEnv stack的环境
     * @throws StackException 异常抛出
     */
    public void stop(String resourcePhyID, StackEnvironment stackEnv) throws StackException {
        LOGGER.debug("enter stop, resourcePhyID({})", resourcePhyID);

        // Rejects a null environment, user info or stack id before any other work, since the stop
        // request below reads both the user id and the stack id.
        checkStackEnv(stackEnv);

        if (StringHelper.isNullOrEmpty(resourcePhyID)) {
            LOGGER.error("input parameter resourcePhyID is null or empty.");
            throw new StackException(5100003, "resourcePhyID is null or empty.");
        }

        String stackID = stackEnv.getStackId();
        // 查询虚机相应的资源属性
        Map<String, VmResourceBean> mapRes =
                new DescribeVmInstanceService().getResourceAttrByPhyIdStackId(resourcePhyID, stackID);
        // Without the attribute map there is no instance id to read, so a null result ends the
        // call with 5100003.
        if (mapRes == null) {
            LOGGER.error("stop vminstance error, vminstance resource is null, id : {}", resourcePhyID);
            throw new StackException(5100003,
                    "vminstance resource is null.");
        }
        // VmInstanceID is required and throws if absent, while VmID is optional and may stay null;
        // a null VmID is then passed as the message parameter in the errors below.
        String vmInstanceID = getVmResourceValue(mapRes, "VmInstanceID");
        String vmID = getVmResourceValueWithoutException(mapRes, "VmID");

        LOGGER.debug("begin stop vm, resourcePhyID({}), vmInstanceID({}), vmID({})",
                new Object[] {resourcePhyID, vmInstanceID, vmID});

        // 拼装参数，调用停止VM的指令
        List<String> list = new ArrayList<String>(1);
        list.add(resourcePhyID);
        // The stack id fills both the first and third constructor arguments, and the VM list is
        // set separately to the single physical id.
        StopVmRequest stopVMRequest =
                new StopVmRequest(stackEnv.getStackId(), stackEnv.getUserInfo().getUserID(),
                        stackEnv.getStackId());
        StopVmResponse response = null;
        stopVMRequest.setVmList(list);
        // Any failure of the adapter call, including a failure to create the service, is wrapped
        // as 5100003 with the cause kept.
        try {
            response = InternalServiceFactory.newService(IVmAdapterInnerService.class).stopVm(stopVMRequest);
        } catch (Exception e) {
            LOGGER.error("stop vm failed, stopVm({}) exception", list);
            throw new StackException(5100003,
                    "stop vm failed, stopVm(stopVMRequest) exception", e);
        }

        if (null == response) {
            LOGGER.error("stop vm failed, stopVm({}) return null.", list);
            throw new StackException(5100003,
                    "stop vm failed, stopVm return null.");
        }
        int retCode = response.getErrorCode();
        // A non-zero adapter code is rethrown as the exception code itself, with the VM id as
        // message parameter.
        if (retCode != 0) {
            LOGGER.error("stop vm failed, stopVm:{} for vmInstanceID({}).",
                    new Object[] {Integer.valueOf(retCode), vmInstanceID});
            throw new StackException(retCode, new String[] {vmID}, "stop vm failed, stopVm() failed.");
        }
        // The poll count is the timeout in milliseconds divided by the fixed 10-second wait, plus
        // one. With the default 1800000 that is 180 + 1 = 181 polls. The VM must report "stoped"
        // to count as done.
        QueryVmRuningStatusResponse result = queryVmRunningStatus(list, stackEnv,
                "stoped",
                StackResourceStatus.STATUS_STOP_FAILED.toString(), maxQueryStopVmTimeout / 10000 + 1,
                5102723);
        // Maps the poll outcome. -1 is the default given to parseIntFromString for the failed VM's
        // error code, and it becomes 5102723. 1 means the poll limit was reached or the wait was
        // interrupted, and it becomes the timeout code 5102753. Any other non-zero code is
        // rethrown with the VM's own message parameters, and 0 falls through as success.
        if (result.getResult() == -1) {
            LOGGER.error("Stop vm failed ({}), vmId:{}",
                    new Object[] {Integer.valueOf(maxQueryStopVmTimeout), vmID});
            throw new StackException(5102723, new String[] {vmID},
                    "stop vm failed");
        } else if (result.getResult() == 1) {
            LOGGER.error("Stop vm over max time ({}), vmId:{}",
                    new Object[] {Integer.valueOf(maxQueryStopVmTimeout), vmID});
            throw new StackException(5102753, new String[] {vmID},
                    "stop vm over time");
        } else if (result.getResult() != 0) {
            LOGGER.error("Stop vm error, vmId:{}", vmID);
            throw new StackException(result.getResult(), result.getParams(), "stop vm error");
        }

        LOGGER.debug("end stop vm, resourcePhyID({}), vmInstanceID({}), vmID({})",
                new Object[] {resourcePhyID, vmInstanceID, vmID});
    }
}
