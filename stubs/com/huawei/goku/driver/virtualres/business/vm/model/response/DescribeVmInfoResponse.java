// Stand-in for the platform's infrastructure resource manager (another server): the VMs described.
package com.huawei.goku.driver.virtualres.business.vm.model.response;

import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import java.io.Serializable;
import java.util.Map;

/**
 * The VMs described.
 */
public class DescribeVmInfoResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String errorCode;
    private Map<String, VmInfo> vmInfos;

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public Map<String, VmInfo> getVmInfos()
    {
        return vmInfos;
    }

    public void setVmInfos(Map<String, VmInfo> vmInfos)
    {
        this.vmInfos = vmInfos;
    }
}
