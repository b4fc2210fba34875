/*
 * Asks to hibernate VMs of a stack, carrying the VM list on top of VmRequest's fields. There is
 * only a no-argument constructor, so the list is set through setVmList.
 */
package com.misator.ame.vmadapter.itfc.request;

import java.util.List;

/**
 * Request to hibernate VMs of a stack.
 */
public class HibernateVmRequest extends VmRequest {

    private static final long serialVersionUID = -5795785977114092212L;

    private List<String> vmList;

    public HibernateVmRequest() {
    }

    public List<String> getVmList() {
        return vmList;
    }

    public void setVmList(List<String> vmList) {
        this.vmList = vmList;
    }

    @Override
    public String toString() {
        return "HibernateVmRequest [vmList=" + vmList + ", " + super.toString() + "]";
    }
}
