/*
 * Gathers the filter, paging and ordering inputs of a resource listing into one serializable
 * request. Every filter field starts null, or false for filterSystem, and is set through its own
 * setter; the class itself checks nothing. Paging rides in pageInfo and ordering in orderInfo, so
 * a single request describes one sorted page of matches.
 */
package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;

import java.util.List;

/**
 * Asks for registered resources, page by page, filtered by any of its conditions.
 */
public class DescribeResourcesRequest extends Request {
    private static final long serialVersionUID = -3475472626965781143L;

    /**
     * Single-id filter; resourceTypes, by contrast, is a list so that several types can match at
     * once.
     */
    private String resourceID;

    private String resourceName;

    private List<String> resourceTypes;

    /**
     * Organizations whose resources, with the system ones, are listed.
     */
    private List<String> orgIds;

    /**
     * Creator ids to match, held as a list next to the single-valued status filter.
     */
    private List<String> createUserIDList;

    private String status;

    /**
     * Earliest registration time.
     */
    private String startTime;

    /**
     * Latest registration time.
     */
    private String endTime;

    /**
     * Attributes a resource must all have.
     */
    private List<ResourceAttribute> attributes;

    /**
     * Whether system resources are left out when filtering by organization.
     */
    private boolean filterSystem;

    /**
     * Which page to return; the matching response reports back through PageResultInfo.
     */
    private PageRequestInfo pageInfo;

    /**
     * Sort keys as a list, so more than one ordering can be given.
     */
    private List<ResourceOrderInfo> orderInfo;

    public DescribeResourcesRequest() {
    }

    /**
     * The only constructor here that forwards arguments to Request, passing on the caller's id and
     * role.
     */
    public DescribeResourcesRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public List<String> getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(List<String> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }

    public List<String> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }

    public List<String> getCreateUserIDList() {
        return createUserIDList;
    }

    public void setCreateUserIDList(List<String> createUserIDList) {
        this.createUserIDList = createUserIDList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Defaults to false when never set, so system resources stay in the result unless a caller
     * turns this on.
     */
    public boolean isFilterSystem() {
        return filterSystem;
    }

    public void setFilterSystem(boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    public PageRequestInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageRequestInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<ResourceOrderInfo> getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(List<ResourceOrderInfo> orderInfo) {
        this.orderInfo = orderInfo;
    }
}
