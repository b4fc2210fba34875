/*
 * Carries the outcome of a VM hibernation as an int error code and an error-message map, both
 * written only through setters.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a VM hibernation: 0 when the hibernation was begun.
 */
public class HibernateVmResponse extends Response {

    private static final long serialVersionUID = -8322451795139544634L;

    private int errorCode;

    private Map<String, String> errorMsg;

    public HibernateVmResponse() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // Only this class's two fields appear, e.g. "HibernateVmResponse [errorCode=0,
        // errorMsg=null]" when neither was set.
        return "HibernateVmResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + "]";
    }
}
