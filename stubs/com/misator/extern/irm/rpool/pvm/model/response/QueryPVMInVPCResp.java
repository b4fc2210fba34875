// Stand-in for the infrastructure resource manager (another server): the PVM of a VPC.
package com.misator.extern.irm.rpool.pvm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;

import java.io.Serializable;

/**
 * The PVM of a VPC: the VM and its state.
 */
public class QueryPVMInVPCResp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String pvmState;
    private VmInfo vmInfo;

    public QueryPVMInVPCResp()
    {
    }

    public QueryPVMInVPCResp(String pvmState, VmInfo vmInfo)
    {
        this.pvmState = pvmState;
        this.vmInfo = vmInfo;
    }

    public String getPvmState()
    {
        return pvmState;
    }

    public VmInfo getVmInfo()
    {
        return vmInfo;
    }
}
