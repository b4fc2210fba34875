package com.misator.ame.vmadapter.itfc;

import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmAttributeRequest;
import com.misator.ame.vmadapter.itfc.request.DescribeVmInfoByStackOrVdcRequest;
import com.misator.ame.vmadapter.itfc.request.GetIpByNicNameRequest;
import com.misator.ame.vmadapter.itfc.request.QueryInstallTaskRequest;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.request.StopAllRunningVMsInStacksReq;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.itfc.response.CreateVmResponse;
import com.misator.ame.vmadapter.itfc.response.DeleteVmResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmAttributeResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmDetailInfoResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmInfoByStackOrVdcResponse;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;
import com.misator.ame.vmadapter.itfc.response.GetIpByNicNameResponse;
import com.misator.ame.vmadapter.itfc.response.QueryInstallTaskResponse;
import com.misator.ame.vmadapter.itfc.response.StartVmResponse;
import com.misator.ame.vmadapter.itfc.response.StopAllRunningVMsInStacksRes;
import com.misator.ame.vmadapter.itfc.response.StopVmResponse;

import java.util.List;

/**
 * VM adapter service: creates, deletes, starts, stops and hibernates the VMs of stacks, describes
 * them, installs software on them and binds them to load balancers.
 */
public interface IVmAdapter {

    /**
     * Starts the creation of VMs.
     *
     * @param request the stack and the VMs
     * @return the response, its error code 0 when the creation was started
     */
    CreateVmResponse createVm(CreateVmRequest request);

    /**
     * Starts the deletion of VMs.
     *
     * @param request the stack and the VM resource IDs
     * @return the response, its error code 0 when the deletion was started
     */
    DeleteVmResponse deleteVm(DeleteVmRequest request);

    /**
     * Starts VMs.
     *
     * @param request the stack and the VM resource IDs
     * @return the response, its error code 0 when the start was begun
     */
    StartVmResponse startVm(StartVmRequest request);

    /**
     * Stops VMs.
     *
     * @param request the stack and the VM resource IDs
     * @return the response, its error code 0 when the stop was begun
     */
    StopVmResponse stopVm(StopVmRequest request);

    /**
     * Describes the recorded VMs of the given resource IDs.
     *
     * @param vmlist the VM resource IDs
     * @return the response carrying the VMs
     */
    DescribeVmResponse describeVmInfo(List<String> vmlist);

    /**
     * Describes one VM as the resource manager reports it.
     *
     * @param vmInstanceId the VM instance ID
     * @return the response carrying the detail, or null for an empty ID
     */
    DescribeVmDetailInfoResponse describeVmInfo(String vmInstanceId);

    /**
     * Describes the attributes of a VM resource.
     *
     * @param request the VM resource ID
     * @return the response carrying the attributes by name
     */
    DescribeVmAttributeResponse describeVmAttribute(DescribeVmAttributeRequest request);

    /**
     * Gets the IP of a named NIC of a VM.
     *
     * @param request the stack, the VM and the NIC name
     * @return the response carrying the IP
     */
    GetIpByNicNameResponse getIpByNicName(GetIpByNicNameRequest request);

    /**
     * Describes the VMs the resource manager has for a stack name or a VDC.
     *
     * @param request the stack name or the VDC ID
     * @return the response carrying the VMs
     */
    DescribeVmInfoByStackOrVdcResponse describeVmInfoByStackOrVdc(DescribeVmInfoByStackOrVdcRequest request);

    /**
     * Gets the status of the install of a software package on a VM.
     *
     * @param request the VM, the software package and when the install was registered
     * @return the response carrying the task status, or null when it cannot be told
     */
    QueryInstallTaskResponse queryInstallSubTaskStatus(QueryInstallTaskRequest request);

    /**
     * Stops every running VM of the stacks.
     *
     * @param request the user and the task
     * @return the response carrying how many VMs were sent to stop
     */
    StopAllRunningVMsInStacksRes stopAllRunningVMsInStacks(StopAllRunningVMsInStacksReq request);
}
