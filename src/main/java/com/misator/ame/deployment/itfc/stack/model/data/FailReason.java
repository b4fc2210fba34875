/*
 * Holds the failure reason of a logged operation as two separate strings, one per language, each
 * settable on its own.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * Why a logged operation failed, in Chinese and in English.
 */
public class FailReason implements Serializable {
    private static final long serialVersionUID = 586667709869362472L;

    private String failReasonCN;

    private String failReasonEN;

    /**
     * Leaves both reasons null; the short constructor of AppLogInfo also leaves its FailReason
     * null, so a fresh entry has none.
     */
    public FailReason() {
    }

    public FailReason(String failReasonCN, String failReasonEN) {
        this.failReasonCN = failReasonCN;
        this.failReasonEN = failReasonEN;
    }

    public String getFailReasonCN() {
        return failReasonCN;
    }

    public void setFailReasonCN(String failReasonCN) {
        this.failReasonCN = failReasonCN;
    }

    public String getFailReasonEN() {
        return failReasonEN;
    }

    public void setFailReasonEN(String failReasonEN) {
        this.failReasonEN = failReasonEN;
    }
}
