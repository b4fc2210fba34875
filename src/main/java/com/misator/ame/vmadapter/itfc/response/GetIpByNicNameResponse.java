/*
 * Carries the IP found for a named NIC as a string, with an int error code and a map of error
 * messages that can only be set.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a query of the IP of a named NIC.
 */
public class GetIpByNicNameResponse extends Response {

    private static final long serialVersionUID = 8969483283748980398L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * Null until setIp runs, so getIp returns null when no address was filled in.
     */
    private String ip;

    public GetIpByNicNameResponse() {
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        // A missing address prints as "ip=null" after the error fields.
        return "GetIpByNicNameResponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "ip=" + ip + "]";
    }
}
