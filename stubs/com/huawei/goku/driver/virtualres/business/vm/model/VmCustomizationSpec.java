// Stand-in for the platform's infrastructure resource manager (another server): the guest
// customisation of a new VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The guest customisation of a new VM.
 */
public class VmCustomizationSpec implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String hostName;

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }
}
