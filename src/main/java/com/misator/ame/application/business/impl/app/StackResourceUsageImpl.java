/*
 * Computes per-stack CPU and memory usage for one VDC. getStackResourceUsage validates the request
 * and loads the VDC's stacks from the database. It then calls getStackstackResUsageInfoLst, which
 * pages through the VM service's list for the VDC via getVmInfoIrmByVdc and sums the CPU and
 * memory used by running VMs, grouped by vApp name. Those sums are matched to the stored stacks by
 * stack name, giving one usage entry per stored stack. Any remote or paging failure is raised as a
 * StackException, and its error code is copied into the response.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackResourceUsageInfo;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackResourceUsageByVdcIdRequest;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackResourceUsageByVdcIdResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.request.ListVmInfoRequest;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.ResultCodeIRMOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * Service implement of get stack resource usage. <br>
 */
public class StackResourceUsageImpl extends StackCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(StackResourceUsageImpl.class);

    /**
     * 获取stack资源使用情况. <br>
     * 
     * User case : App资源配额计算 <br>
     * 
     * @param request request for {@link GetStackResourceUsageByVdcIdRequest}
     * @return response for {@link GetStackResourceUsageByVdcIdResponse} <br>
     */
    public GetStackResourceUsageByVdcIdResponse getStackResourceUsage(
            GetStackResourceUsageByVdcIdRequest request) {

        LOGGER.debug("Enter getStackResourceUsage, request = {}", request);

        // A single response object is filled on every path; the early returns set only the error
        // result on it.
        GetStackResourceUsageByVdcIdResponse rsp = new GetStackResourceUsageByVdcIdResponse();

        // Params verification:
        if (null == request) {
            LOGGER.error("GetStackResourceUsageByVdcIdRequest is null");
            setResponse(rsp, 5100004);
            return rsp;
        }

        String vdcId = request.getVdcId();

        // userID is required here, although the usage computation below uses it only for logging.
        if (StringUtils.isEmpty(vdcId) || StringUtils.isEmpty(request.getUserID())) {
            LOGGER.error("Missing required parameter vdcId or userId. ");
            setResponse(rsp, 5100001);
            return rsp;
        }

        // Get Stack by VdcId from DB:
        List<StackInfo> stackInfoLst = STACK_DAO.selectByVdcId(vdcId);

        // A null list from the DAO is treated as a database failure (5100003). An empty list is a
        // success with an empty usage list, so the VM service is not called for a VDC without
        // stacks.
        if (null == stackInfoLst) {
            LOGGER.error("STACK_DAO.selectByVdcId return null. ");
            setResponse(rsp, 5100003);
            return rsp;
        }

        if (stackInfoLst.isEmpty()) {
            LOGGER.warn("No stack in vdcId :{}", vdcId);
            rsp.setResult(0);
            rsp.setStackResourceUsageInfoLst(Collections.emptyList());
            return rsp;
        }

        // Get Stack's resource usage from IRM:
        List<StackResourceUsageInfo> stackResUsageInfoLst = null;
        try {
            // Any StackException from the VM lookup or aggregation ends the call, and its own
            // error code becomes the response result.
            stackResUsageInfoLst = getStackstackResUsageInfoLst(stackInfoLst, request.getUserID(), vdcId);
        } catch (StackException e) {
            LOGGER.error("getStackstackResUsageInfoLst failed. ", e);
            setResponse(rsp, e.getErrorCode());
            return rsp;
        }

        rsp.setStackResourceUsageInfoLst(stackResUsageInfoLst);
        // The result is set to success only after the usage list has been attached.
        rsp.setResult(0);

        LOGGER.debug("Leave getStackResourceUsage, response is :{}", rsp);
        return rsp;
    }

    /**
     * Get Stack's resource usage from IRM. <br>
     * 
     * @param stackInfoLst List of stackInfo
     * @param userID : UserID
     * @param vdcId : VdcId
     * @return <code>List<StackResourceUsageInfo></code> : List of StackResourceUsageInfo
     * @throws StackException exception
     */
    private List<StackResourceUsageInfo> getStackstackResUsageInfoLst(List<StackInfo> stackInfoLst, String userID,
            String vdcId) throws StackException {

        LOGGER.debug("Enter getStackstackResUsageInfoLst, stackInfoLst is :{}, userID is :{}",
                new Object[]{stackInfoLst, userID});

        // Get vmInfoLst by vdcId from IRM:
        List<VmInfo> vmInfoIrmLst = getVmInfoIrmByVdc(vdcId);

        // Total Resouce used current by stackstackResUsageInfoLst:
        Map<String, StackResourceUsageInfo> stackResourceUsed = new HashMap<String, StackResourceUsageInfo>();
        // aStackInfo and stackName are reused across both loops below, holding the entry for the
        // current VM and then for the current stack.
        StackResourceUsageInfo aStackInfo = null;
        String stackName = null;
        for (VmInfo vmInfo : vmInfoIrmLst) {
            // Only VMs whose status string equals the running status value add to usage, so
            // stopped or failed VMs cost nothing in the total.
            if (null == vmInfo || !StackResourceStatus.STATUS_RUNNING.getValue().equals(vmInfo.getStatus().toString())) {
                continue;// vmInfo is null or not in Running status, jump to next.
            }
            // The vApp name of a VM is what ties it to a stack; it is later compared with
            // StackInfo.getStackName.
            stackName = vmInfo.getVappName();

            if (null == stackName) {
                LOGGER.warn("get stackname is null, vminfo is : {}", vmInfo);
                continue;
            }
            // The map key is the stack name, so VMs of the same vApp are summed. For example, two
            // running VMs in one vApp with cpuUsed 2 and 4 and memUsed 1024 and 2048 give cpu 6
            // and mem 3072.
            if (stackResourceUsed.containsKey(stackName)) {
                // Find in map
                aStackInfo = stackResourceUsed.get(stackName);
                aStackInfo.setCpuUsage(aStackInfo.getCpuUsage() + vmInfo.getCpuUsed());
                aStackInfo.setMemUsage(aStackInfo.getMemUsage() + vmInfo.getMemUsed());
            }
            else {
                // Not find in list, alloc new
                aStackInfo = new StackResourceUsageInfo();
                aStackInfo.setStackName(stackName);
                aStackInfo.setCpuUsage(vmInfo.getCpuUsed());
                aStackInfo.setMemUsage(vmInfo.getMemUsed());
                // Entries created here carry no stack id yet; the id is filled in by the second
                // loop.
                stackResourceUsed.put(stackName, aStackInfo);
            }
        }

        // Get stackResUsageInfoLst by stackName set queried from IRM:
        List<StackResourceUsageInfo> stackResUsageInfoLst = new ArrayList<StackResourceUsageInfo>();

        String stackId = null;
        // The output follows the stored stacks, not the VMs, so a running VM whose vApp name
        // matches no stored stack is left out of the result.
        for (StackInfo stackInfo : stackInfoLst) {
            if (stackInfo == null) {
                continue;
            }

            stackId = stackInfo.getStackID();
            stackName = stackInfo.getStackName();
            // A stored stack with no matching running VM still gets an entry, with only its id and
            // name set.
            if (!stackResourceUsed.containsKey(stackName)) {
                aStackInfo = new StackResourceUsageInfo();
                aStackInfo.setStackId(stackInfo.getStackID());
                aStackInfo.setStackName(stackInfo.getStackName());
            }
            else {
                // If two stored stacks share a name, both list entries are the same object, and it
                // ends up with the later stack's id.
                aStackInfo = stackResourceUsed.get(stackName);
                aStackInfo.setStackId(stackId);
            }
            stackResUsageInfoLst.add(aStackInfo);
        }

        LOGGER.debug("Leave getStackstackResUsageInfoLst, stackResUsageInfoLst is :{}", stackResUsageInfoLst);
        return stackResUsageInfoLst;
    }

    /**
     * Get VmInfo from IRM by vdcId. <br>
     * 
     * @param vdcId : VdcId
     * @return <code>List<VmInfo></code> : VM info
     * @throws StackException exception
     */
    private List<VmInfo> getVmInfoIrmByVdc(String vdcId) throws StackException {

        LOGGER.debug("Enter getVmInfoIrmByVdc(), vdcId is : {}", vdcId);
        // ListVmInfoRequest
        ListVmInfoRequest listVmInfoRequest = new ListVmInfoRequest();
        listVmInfoRequest.setVdcId(vdcId);
        listVmInfoRequest.setStatsAlarm(true);

        ListVmInfoResponse response = null;
        List<VmInfo> vmInfoLst = new ArrayList<VmInfo>();
        // curVmNum counts the VMs received so far and doubles as the offset of the next page
        // request.
        int curVmNum = 0;
        boolean flag = false;
        try {
            // Pages through listVmInfo. The offset advances by the number of VMs received so far,
            // and the loop continues while the response's totalPage exceeds that count and the
            // last page was not empty. For example, a first page of 100 VMs with totalPage 250
            // makes the next request use offset 100.
            do {
                // call VM Service
                response = RemoteInstFactory.getVMServiceInst().listVmInfo(listVmInfoRequest);
                // A missing response or VM list is reported as 5100003. A response with a
                // non-success result code is reported separately below, as 5102721.
                if (null == response || null == response.getVmInfoList()) {
                    LOGGER.error("listVmInfo failed.");
                    throw new StackException(5100003, "listVmInfo failed");
                }

                if (!ResultCodeIRMOnly.SUCCESS.equals(response.getResultCode())) {
                    LOGGER.error("getVmInfoIrmByVdc : listVmInfo failed. Request:{}\nResponse:{}",
                            new Object[]{listVmInfoRequest, response});
                    throw new StackException(5102721, "listVmInfo failed");
                }
                vmInfoLst.addAll(response.getVmInfoList());
                curVmNum += response.getVmInfoList().size();
                // Stopping on an empty page matters: the offset would not advance, so the same
                // request would otherwise repeat forever whenever totalPage stays above the count.
                flag = response.getTotalPage() > curVmNum && !response.getVmInfoList().isEmpty();
                if (flag) {
                    listVmInfoRequest.setOffset(curVmNum);
                }
            } while (flag);
        } catch (StackException e) {
            // Rethrown unchanged so that the error codes chosen above are not replaced by the
            // generic handlers below.
            throw e;
        } catch (ResourceOperationException e) {
            // Only the resource error code 1140016 is passed through as the StackException code;
            // every other ResourceOperationException becomes 5100003.
            if ("1140016".equals(e.getCode())) {
                LOGGER.error("getVmInfoIrmByVdc : call ResourceOperationException error. Request:{}",
                        listVmInfoRequest);
                throw new StackException(Integer.valueOf("1140016").intValue(),
                        "call VMService listVmInfo failed.");
            }

            LOGGER.error("getVmInfoIrmByVdc : call ResourceOperationException error. Request:{}", listVmInfoRequest);
            throw new StackException(5100003, "call VMService listVmInfo failed.");
        } catch (Exception e) {
            // Any other failure, including runtime errors from the remote call, is mapped to
            // 5100003. The cause is not attached to the log entry.
            LOGGER.error("getVmInfoIrmByVdc : call VMService.listVmInfo error. Request:{}", listVmInfoRequest);
            throw new StackException(5100003, "call VMService listVmInfo failed.");
        }

        LOGGER.debug("Leave getVmInfoIrmByVdc , vmInfoLst is :{}", vmInfoLst);
        return vmInfoLst;
    }
}
