/*
 * Carries the state of an install task as two strings, a status and an error code, each with a
 * getter and a setter.
 */
package com.misator.ame.vmadapter.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Response to a query of an install: the task status and, on failure, the error code.
 */
public class QueryInstallTaskResponse extends Response {

    private static final long serialVersionUID = -6126559459999524323L;

    /**
     * A String here, not an int as in the other responses, so it stays null until set rather than
     * 0.
     */
    private String errorCode;

    private String status;

    public QueryInstallTaskResponse() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // An unset response prints "QueryInstallTaskResponse [errorCode=null, status=null]".
        return "QueryInstallTaskResponse [" + "errorCode=" + errorCode + ", "
                + "status=" + status + "]";
    }
}
