package com.misator.ame.vmadapter.itfc.request;

import java.util.List;

/**
 * Request to stop VMs of a stack.
 */
public class StopVmRequest extends VmRequest {

    private static final long serialVersionUID = -7593497218399080801L;

    private List<String> vmList;

    public StopVmRequest() {
    }

    /**
     * @param stackID the stack ID
     * @param userID the user ID
     * @param userRole the user role
     */
    public StopVmRequest(String stackID, String userID, String userRole) {
        super(stackID, userID, userRole);
    }

    public List<String> getVmList() {
        return vmList;
    }

    public void setVmList(List<String> vmList) {
        this.vmList = vmList;
    }

    @Override
    public String toString() {
        return "StopVmRequest [vmList=" + vmList + ", " + super.toString() + "]";
    }
}
