/*
 * Carries the outcome of a VM stop as an int error code with a getter and a map of error messages
 * with only a setter.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a VM stop: 0 when the stop was begun.
 */
public class StopVmResponse extends Response {

    private static final long serialVersionUID = 228588053400501836L;

    private int errorCode;

    private Map<String, String> errorMsg;

    public StopVmResponse() {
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

    @Override
    public String toString() {
        // Unset fields show their defaults, e.g. "StopVmResponse [errorCode=0, errorMsg=null]",
        // and nothing from super.toString() is included.
        return "StopVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + "]";
    }
}
