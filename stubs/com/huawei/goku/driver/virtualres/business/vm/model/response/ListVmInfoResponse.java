// Stand-in for the platform's infrastructure resource manager (another server): one page of the VM
// listing.
package com.huawei.goku.driver.virtualres.business.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import java.io.Serializable;
import java.util.List;

/**
 * One page of the VM listing.
 */
public class ListVmInfoResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String resultCode;
    private int totalPage;
    private List<VmInfo> vmInfoList;

    public String getResultCode()
    {
        return resultCode;
    }

    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public void setTotalPage(int totalPage)
    {
        this.totalPage = totalPage;
    }

    public List<VmInfo> getVmInfoList()
    {
        return vmInfoList;
    }

    public void setVmInfoList(List<VmInfo> vmInfoList)
    {
        this.vmInfoList = vmInfoList;
    }
}
