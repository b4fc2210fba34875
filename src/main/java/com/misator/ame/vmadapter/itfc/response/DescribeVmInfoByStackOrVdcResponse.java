/*
 * Carries the VMs found for a stack or VDC as a list of VmInfoIrm, with an int error code and an
 * error-message map that, unlike the code and the list, has no getter.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;

import java.util.List;
import java.util.Map;

/**
 * Response to a query of the VMs of a stack or VDC in the resource manager.
 */
public class DescribeVmInfoByStackOrVdcResponse extends Response {

    private static final long serialVersionUID = 1465378167434460190L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * Null until setVmInfoList runs; the setter stores the given list reference as is, so later
     * changes to that list show here.
     */
    private List<VmInfoIrm> vmInfoList;

    public DescribeVmInfoByStackOrVdcResponse() {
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

    public List<VmInfoIrm> getVmInfoList() {
        return vmInfoList;
    }

    public void setVmInfoList(List<VmInfoIrm> vmInfoList) {
        this.vmInfoList = vmInfoList;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString after the two error fields.
        return "DescribeVmInfoByStackOrVdcResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "vmInfoList=" + vmInfoList + "]";
    }
}
