/*
 * Serializable bean that carries one ISO query: an ISOInfo whose fields serve as query conditions,
 * the organisation IDs to search in, the paging request and a switch about system ISOs.
 */
package com.misator.ame.iso.model.request;

import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.iso.model.ISOInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Request to query ISOs: filter fields, organisations and page.
 */
public class QueryISORequest implements Serializable {

    /**
     * Fixed so that serialized requests stay readable on both sides while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = -3785457090865457243L;

    private ISOInfo iso;

    /**
     * Stored as given, with no copy, so the getter hands back the caller's own list; it is null
     * until set.
     */
    private List<Long> orgIds;

    private PageRequestInfo pageInfo;

    /**
     * A primitive boolean, so it reads false unless setFilterSystem(true) is called.
     */
    private boolean filterSystem;

    public QueryISORequest() {
    }

    public ISOInfo getIso() {
        return iso;
    }

    public void setIso(ISOInfo iso) {
        this.iso = iso;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public PageRequestInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageRequestInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean isFilterSystem() {
        return filterSystem;
    }

    public void setFilterSystem(boolean filterSystem) {
        this.filterSystem = filterSystem;
    }
}
