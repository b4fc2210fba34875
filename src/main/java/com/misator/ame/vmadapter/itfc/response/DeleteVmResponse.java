/*
 * Carries the outcome of a VM deletion as an int error code and a map of error messages, of which
 * only the code can be read back.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a VM deletion: 0 when the deletion was started.
 */
public class DeleteVmResponse extends Response {

    private static final long serialVersionUID = 6787867739412893422L;

    private int errorCode;

    private Map<String, String> errorMsg;

    public DeleteVmResponse() {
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
        // Prints just these two fields; a fresh object gives "DeleteVmResponse [errorCode=0,
        // errorMsg=null]", not the state of Response.
        return "DeleteVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + "]";
    }
}
