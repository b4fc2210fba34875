// Stand-in for the platform's infrastructure resource manager (another server): the memory of a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The memory of a VM.
 */
public class Memory implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer quantityMB;

    public Integer getQuantityMB()
    {
        return quantityMB;
    }

    public void setQuantityMB(Integer quantityMB)
    {
        this.quantityMB = quantityMB;
    }
}
