// Stand-in for the platform's infrastructure resource manager (another server): the CPU of a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;

/**
 * The CPU of a VM.
 */
public class CPU implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Integer quantity;

    public Integer getQuantity()
    {
        return quantity;
    }

    public void setQuantity(Integer quantity)
    {
        this.quantity = quantity;
    }
}
