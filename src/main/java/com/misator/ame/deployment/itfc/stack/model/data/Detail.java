/*
 * Holds a log entry's description as two independent strings, one per language; neither is derived
 * from the other.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * Description of an application log entry, in Chinese and in English.
 */
public class Detail implements Serializable {
    private static final long serialVersionUID = -780291231216635L;

    private String detailCN;

    private String detailEN;

    /**
     * Leaves both texts null until their setters run.
     */
    public Detail() {
    }

    /**
     * Either text may be null; nothing requires both.
     */
    public Detail(String detailCN, String detailEN) {
        this.detailCN = detailCN;
        this.detailEN = detailEN;
    }

    public String getDetailCN() {
        return detailCN;
    }

    public void setDetailCN(String detailCN) {
        this.detailCN = detailCN;
    }

    public String getDetailEN() {
        return detailEN;
    }

    public void setDetailEN(String detailEN) {
        this.detailEN = detailEN;
    }
}
