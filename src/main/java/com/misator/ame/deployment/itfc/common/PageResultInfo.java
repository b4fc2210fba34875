/*
 * Serializable holder of seven int values that place one returned page among all matching records.
 * Each getter returns what its setter stored, and no value is derived from another, so whoever
 * fills it must set them consistently. Any value never set reads as 0.
 */
package com.misator.ame.deployment.itfc.common;

import java.io.Serializable;

/**
 * Where a returned page stands among all records that matched.
 */
public class PageResultInfo implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those
     * streams fail to load.
     */
    private static final long serialVersionUID = 203772197375265259L;

    private int curPageNumber;

    private int curPageSize;

    private int curPos;

    private int nextPageNumber;

    private int pageAmount;

    private int prePageNumber;

    /**
     * Held as an int, so a total above Integer.MAX_VALUE cannot be represented, and it reads 0
     * until set.
     */
    private int recordAmount;

    public int getCurPageNumber() {
        return curPageNumber;
    }

    public void setCurPageNumber(int curPageNumber) {
        this.curPageNumber = curPageNumber;
    }

    public int getCurPageSize() {
        return curPageSize;
    }

    public void setCurPageSize(int curPageSize) {
        this.curPageSize = curPageSize;
    }

    public int getCurPos() {
        return curPos;
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
    }

    public int getNextPageNumber() {
        return nextPageNumber;
    }

    public void setNextPageNumber(int nextPageNumber) {
        this.nextPageNumber = nextPageNumber;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getPrePageNumber() {
        return prePageNumber;
    }

    public void setPrePageNumber(int prePageNumber) {
        this.prePageNumber = prePageNumber;
    }

    public int getRecordAmount() {
        return recordAmount;
    }

    public void setRecordAmount(int recordAmount) {
        this.recordAmount = recordAmount;
    }
}
