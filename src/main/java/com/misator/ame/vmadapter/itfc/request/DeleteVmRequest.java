/*
 * Asks to delete VMs of a stack, carrying the VM IDs and four flags on top of VmRequest's fields.
 * Through the field initializers, both constructors leave three flags false and needRemoveVm true.
 * safeMode and needRemoveVm have get-prefixed accessors, while the other two flags use is-prefixed
 * ones.
 */
package com.misator.ame.vmadapter.itfc.request;

import java.util.List;

/**
 * Request to delete VMs of a stack.
 */
public class DeleteVmRequest extends VmRequest {

    private static final long serialVersionUID = -763883542778721554L;

    private List<String> vmList;

    private boolean forceDelete;

    private boolean safeMode;

    private boolean needRemoveVmt;

    /**
     * Defaults to true, so a request asks for the VMs to be removed unless a caller sets it to
     * false; the other three flags start false.
     */
    private boolean needRemoveVm = true;

    public DeleteVmRequest() {
    }

    /**
     * @param stackID the stack ID
     * @param userID the user ID
     * @param userRole the user role
     */
    public DeleteVmRequest(String stackID, String userID, String userRole) {
        // The VM list is not set here and stays null until setVmList is called.
        super(stackID, userID, userRole);
    }

    public List<String> getVmList() {
        return vmList;
    }

    public void setVmList(List<String> vmList) {
        this.vmList = vmList;
    }

    public boolean isForceDelete() {
        return forceDelete;
    }

    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }

    public boolean getSafeMode() {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public boolean isNeedRemoveVmt() {
        return needRemoveVmt;
    }

    public void setNeedRemoveVmt(boolean needRemoveVmt) {
        this.needRemoveVmt = needRemoveVmt;
    }

    public boolean getNeedRemoveVm() {
        return needRemoveVm;
    }

    public void setNeedRemoveVm(boolean needRemoveVm) {
        this.needRemoveVm = needRemoveVm;
    }

    @Override
    public String toString() {
        // All four flags and the VM list are printed.
        return "DeleteVmRequest [vmList=" + vmList + ", forceDelete=" + forceDelete + ", safeMode=" + safeMode
                + ", needRemoveVmt=" + needRemoveVmt + ", needRemoveVm=" + needRemoveVm + ", " + super.toString() + "]";
    }
}
