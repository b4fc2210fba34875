// Stand-in for the platform's hybrid-cloud portal (another server): the hybrid-cloud VM listing.
package com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.response;

import com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model.VmBaseInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The hybrid-cloud VM listing.
 */
public class ListVmInfoResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<VmBaseInfo> vms;

    public List<VmBaseInfo> getVms()
    {
        return vms;
    }

    public void setVms(List<VmBaseInfo> vms)
    {
        this.vms = vms;
    }
}
