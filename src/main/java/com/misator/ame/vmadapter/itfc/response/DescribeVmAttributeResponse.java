/*
 * Carries the attributes of VM resources as a map to VmResourceBean, with an int error code and a
 * map of error messages; only the code and the attribute map have getters.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vmadapter.itfc.model.VmResourceBean;

import java.util.Map;

/**
 * Response to a query of the attributes of a VM resource.
 */
public class DescribeVmAttributeResponse extends Response {

    private static final long serialVersionUID = -6007906555529660783L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * Stays null until setVmAttributeInfo is called, so callers of getVmAttributeInfo must check
     * for null before reading entries.
     */
    private Map<String, VmResourceBean> vmAttributeInfo;

    public DescribeVmAttributeResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Map<String, VmResourceBean> getVmAttributeInfo() {
        return vmAttributeInfo;
    }

    public void setVmAttributeInfo(Map<String, VmResourceBean> vmAttributeInfo) {
        this.vmAttributeInfo = vmAttributeInfo;
    }

    @Override
    public String toString() {
        // Prints the whole attribute map through its toString, so the output grows with the number
        // of entries.
        return "DescribeVmAttributeResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "vmAttributeInfo=" + vmAttributeInfo + "]";
    }
}
