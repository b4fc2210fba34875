// Stand-in for the platform's hybrid-cloud VM service (another server): starts and stops the VMs
// that HybridVmOp keeps.
package com.huawei.goku.business.ssp.uportal.service.hybrid;

import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.request.OperateBatchVmRequest;
import com.huawei.goku.common.exception.OperationException;

/**
 * Starts and stops hybrid-cloud VMs.
 */
public final class HybridVm
{
    private HybridVm()
    {
    }

    /**
     * Starts ("start") or stops ("stop") each VM of the request. The user, VDC, project and region
     * are not checked.
     */
    public static void operateVm(String userId, OperateBatchVmRequest request, long cloudInfraID, String vdcId,
        String projectId, String regionId)
    {
        if (request == null || request.getVmIds() == null)
        {
            throw new OperationException(HybridVmOp.INVALID_INPUT, "no VM given");
        }
        String status;
        if ("start".equals(request.getType()))
        {
            status = HybridVmOp.RUNNING;
        }
        else if ("stop".equals(request.getType()))
        {
            status = HybridVmOp.STOPPED;
        }
        else
        {
            throw new OperationException(HybridVmOp.INVALID_INPUT, "unknown operation " + request.getType());
        }
        for (String vmId : request.getVmIds())
        {
            HybridVmOp.changeStatus(vmId, status);
        }
    }
}
