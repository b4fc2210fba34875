/*
 * Carries the outcome of stopping every running VM as an int error code, an error-message map and
 * the count of VMs sent to stop.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a stop of every running VM: how many VMs were sent to stop.
 */
public class StopAllRunningVMsInStacksRes extends Response {

    private static final long serialVersionUID = 1941786367714845522L;

    private int errorCode;

    private Map<String, String> errorMsg;

    /**
     * An int left at 0 until setStopVmsNum runs, so an unset count reads the same as zero VMs
     * stopped.
     */
    private int stopVmsNum;

    public StopAllRunningVMsInStacksRes() {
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

    public int getStopVmsNum() {
        return stopVmsNum;
    }

    public void setStopVmsNum(int stopVmsNum) {
        this.stopVmsNum = stopVmsNum;
    }

    @Override
    public String toString() {
        // With a count of 3 and no error set it prints "StopAllRunningVMsInStacksRes [errorCode=0,
        // errorMsg=null, stopVmsNum=3]".
        return "StopAllRunningVMsInStacksRes [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "stopVmsNum=" + stopVmsNum + "]";
    }
}
