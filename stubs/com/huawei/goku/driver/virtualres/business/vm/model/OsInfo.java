// Stand-in for the platform's infrastructure resource manager (another server): the operating
// system of a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The operating system of a VM.
 */
public class OsInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String osType;
    private String password;

    public String getOsType()
    {
        return osType;
    }

    public void setOsType(String osType)
    {
        this.osType = osType;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
