package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Base of the VM requests: the stack they act in and the user who calls.
 */
public class VmRequest extends Request {

    private static final long serialVersionUID = -7844047954744660247L;

    private String stackID;

    public VmRequest() {
    }

    /**
     * @param stackID the stack ID
     * @param userID the user ID
     * @param userRole the user role
     */
    public VmRequest(String stackID, String userID, String userRole) {
        super(userID, userRole);
        this.stackID = stackID;
    }

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    @Override
    public String toString() {
        return "stackID=" + stackID + ", " + super.toString();
    }
}
