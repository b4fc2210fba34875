/*
 * Carries VM details as a list of VmInstanceDetailInfo with an int error code and an error-message
 * map, all written by setters only.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vmadapter.itfc.model.VmInstanceDetailInfo;

import java.util.List;
import java.util.Map;

/**
 * Response to a query of VM details.
 */
public class DescribeVmDetailInfoResponse extends Response {

    private static final long serialVersionUID = -9212607785260434602L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * No getter exists for this list or the error fields; toString is the only member here that
     * reads them.
     */
    private List<VmInstanceDetailInfo> vmList;

    public DescribeVmDetailInfoResponse() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setVmList(List<VmInstanceDetailInfo> vmList) {
        this.vmList = vmList;
    }

    @Override
    public String toString() {
        // Output keeps the order errorCode, errorMsg, vmList, each unset field shown as 0 or null.
        return "DescribeVmDetailInfoResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "vmList=" + vmList + "]";
    }
}
