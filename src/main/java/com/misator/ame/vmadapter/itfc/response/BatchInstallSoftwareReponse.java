/*
 * Carries the outcome of a batch software install: an int error code, a map of error messages and
 * the ID of the task doing the install, all filled through setters and read back only by toString.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.Map;

/**
 * Response to a batch install of software: the task that does it.
 */
public class BatchInstallSoftwareReponse extends Response {

    private static final long serialVersionUID = 3057350697159196529L;

    private int errorCode;

    private Map<String, String> errorMsg;

    private long taskID;

    public BatchInstallSoftwareReponse() {
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    @Override
    public String toString() {
        // Prints only this class's fields, not super.toString(); with only taskID 7 set it gives
        // "BatchInstallSoftwareReponse [errorCode=0, errorMsg=null, taskID=7]".
        return "BatchInstallSoftwareReponse [" + "errorCode=" + errorCode + ", "
                + "errorMsg=" + errorMsg + ", "
                + "taskID=" + taskID + "]";
    }
}
