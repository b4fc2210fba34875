package com.misator.ame.deployment.itfc.common;

import java.io.Serializable;

/**
 * The page a query asks for: its number and how many records a page holds.
 */
public class PageRequestInfo implements Serializable {
    private static final long serialVersionUID = -2624133985057557050L;

    private int pageNum;

    private int pageRecordsNum;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageRecordsNum() {
        return pageRecordsNum;
    }

    public void setPageRecordsNum(int pageRecordsNum) {
        this.pageRecordsNum = pageRecordsNum;
    }
}
