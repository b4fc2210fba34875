/*
 * Carries the recorded VM instances as a list of VmInstanceInfo with an int error code and an
 * error-message map, each readable and writable through its accessors.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Response to a query of the recorded VM instances.
 */
public class DescribeVmResponse extends Response {

    private static final long serialVersionUID = 8189957142142355164L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * Starts as an empty ArrayList, so getVmList returns a list callers can add to without a null
     * check unless setVmList(null) has replaced it.
     */
    private List<VmInstanceInfo> vmList = new ArrayList<VmInstanceInfo>();

    public DescribeVmResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Map<String, String> getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<VmInstanceInfo> getVmList() {
        return vmList;
    }

    public void setVmList(List<VmInstanceInfo> vmList) {
        this.vmList = vmList;
    }

    @Override
    public String toString() {
        // With nothing set it prints "DescribeVmResponse [errorCode=0, errorMsg=null, vmList=[]]".
        return "DescribeVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "vmList=" + vmList + "]";
    }
}
