// Stand-in for the platform's hybrid-cloud portal (another server): a start or stop request for
// several hybrid-cloud VMs.
package com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * A start or stop request for several hybrid-cloud VMs.
 */
public class OperateBatchVmRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String type;
    private List<String> vmIds;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public List<String> getVmIds()
    {
        return vmIds;
    }

    public void setVmIds(List<String> vmIds)
    {
        this.vmIds = vmIds;
    }
}
