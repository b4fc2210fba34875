/*
 * Carries the outcome of a VM creation as an int error code plus a map of error messages; the code
 * has a getter, the map only a setter.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a VM creation: 0 when the creation was started.
 */
public class CreateVmResponse extends Response {

    private static final long serialVersionUID = -5605216962142632885L;

    private int errorCode;

    private Map<String, String> errorMsg;

    public CreateVmResponse() {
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
        // Unset fields print as their defaults, e.g. "CreateVmResponse [errorCode=0,
        // errorMsg=null]", and nothing from super.toString() is included.
        return "CreateVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + "]";
    }
}
