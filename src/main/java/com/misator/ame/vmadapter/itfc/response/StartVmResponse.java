/*
 * Carries the outcome of a VM start as an int error code, which can be read back, and a map of
 * error messages, which can only be set.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a VM start: 0 when the start was begun.
 */
public class StartVmResponse extends Response {

    private static final long serialVersionUID = -4911512616103223645L;

    private int errorCode;

    private Map<String, String> errorMsg;

    public StartVmResponse() {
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
        // Prints only these fields, not super.toString(); a fresh object gives "StartVmResponse
        // [errorCode=0, errorMsg=null]".
        return "StartVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + "]";
    }
}
