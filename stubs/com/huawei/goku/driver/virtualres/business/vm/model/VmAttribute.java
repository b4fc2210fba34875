// Stand-in for the platform's infrastructure resource manager (another server): the attributes
// asked for a new VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The attributes asked for a new VM.
 */
public class VmAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean isAutoUpgrade;
    private boolean isEnableHa;

    public boolean getIsAutoUpgrade()
    {
        return isAutoUpgrade;
    }

    public void setIsAutoUpgrade(boolean isAutoUpgrade)
    {
        this.isAutoUpgrade = isAutoUpgrade;
    }

    public boolean getIsEnableHa()
    {
        return isEnableHa;
    }

    public void setIsEnableHa(boolean isEnableHa)
    {
        this.isEnableHa = isEnableHa;
    }
}
