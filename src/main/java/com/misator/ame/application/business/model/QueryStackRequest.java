/*
 * Collects the filter, sort and paging conditions of a stack query. It is built from a
 * DescribeStacksRequest, from a DescribeServiceInstanceListRequest, or empty and filled through
 * setters. Each constructor fills only the fields its source offers: the first leaves the
 * organization lists and user name null, and the second leaves the stack ID list, template
 * resources and user role null. The second also packs separate sort and paging values into a
 * ResourceOrderInfo list and a PageRequestInfo.
 */
package com.misator.ame.application.business.model;

import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.StackResource;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询满足某条条件的堆栈
 *
 */
public class QueryStackRequest {

    /**
     * 创建用户ID
     */
    private String createUserID;

    /**
     * Role of the requesting user, set only from a DescribeStacksRequest or through setUserRole.
     */
    private String userRole;

    /**
     * 堆栈名称
     */
    private String stackName;

    /**
     * 堆栈ID列表
     */
    private List<String> stackIDList;

    /**
     * 堆栈实例状态
     */
    private StackStatus status;

    /**
     * 查询时间段的开始时间
     */
    private String startTime;

    /**
     * 查询时间段的结束时间
     */
    private String endTime;

    /**
     * 分页信息
     */
    private PageRequestInfo pageInfo;

    /**
     * 列出的堆栈按照某字段排序
     */
    private List<ResourceOrderInfo> orderInfos;
    
    /**
     * 堆栈关联的资源列表.
     */
    private List<StackResource> templateResources;

    /**
     * 组织id
     */
    private List<String> orgIDList;

    /**
     * VDC组织id
     */
    private List<String> orgVDCIDList;

    /**
     * 用户名
     */
    private String userName;

    /**
     * @see DescribeStacksRequest
     */
    public QueryStackRequest(DescribeStacksRequest describeStacksRequest) {
        // Values are taken straight from the matching getters with no checks or defaults, so nulls
        // in the source stay null here.
        this.endTime = describeStacksRequest.getEndTime();
        this.orderInfos = describeStacksRequest.getOrderInfos();
        this.pageInfo = describeStacksRequest.getPageInfo();
        this.stackIDList = describeStacksRequest.getStackIDList();
        this.stackName = describeStacksRequest.getStackName();
        this.startTime = describeStacksRequest.getStartTime();
        this.status = describeStacksRequest.getStatus();
        this.templateResources = describeStacksRequest.getTemplateResources();
        this.createUserID = describeStacksRequest.getCreateUserID();
        this.userRole = describeStacksRequest.getUserRole();
    }

    /**
     * @see DescribeServiceInstanceListRequest
     */
    public QueryStackRequest(DescribeServiceInstanceListRequest describeServiceInstanceListRequest) {
        this.orgIDList = describeServiceInstanceListRequest.getOrgIDList();
        this.orgVDCIDList = describeServiceInstanceListRequest.getOrgVDCIDList();
        // The instance name, creation time range and instance status become the stack name, time
        // window and stack status of the query.
        this.stackName = describeServiceInstanceListRequest.getInstanceName();
        this.startTime = describeServiceInstanceListRequest.getCreateStartTime();
        this.endTime = describeServiceInstanceListRequest.getCreateEndTime();
        this.status = describeServiceInstanceListRequest.getInstanceStatus();
        this.userName = describeServiceInstanceListRequest.getUserName();

        // This constructor never leaves the order list null: without both a column name and an
        // order type the list stays empty, and with both it holds exactly one entry carrying those
        // two values.
        List<ResourceOrderInfo> orderLst = new ArrayList<ResourceOrderInfo>();
        if (null != describeServiceInstanceListRequest.getColumnName()
            && null != describeServiceInstanceListRequest.getOrderType()) {
            ResourceOrderInfo order = new ResourceOrderInfo();
            order.setOrderKey(describeServiceInstanceListRequest.getColumnName());
            order.setOrderType(describeServiceInstanceListRequest.getOrderType());
            orderLst.add(order);
        }
        this.orderInfos = orderLst;

        // The first result becomes the page number and the max results become the records per
        // page, both copied unchanged with no conversion between them.
        final PageRequestInfo pageInfoTemp = new PageRequestInfo();
        pageInfoTemp.setPageNum(describeServiceInstanceListRequest.getFirstResult());
        pageInfoTemp.setPageRecordsNum(describeServiceInstanceListRequest.getMaxResults());
        this.pageInfo = pageInfoTemp;
        // The creator ID is set last, and unlike the other constructor this one takes no user
        // role.
        this.createUserID = describeServiceInstanceListRequest.getCreateUserId();
    }

    /**
     * Leaves every field null so the caller can fill them through setters.
     */
    public QueryStackRequest() {
        super();
    }

    public String getCreateUserID() {
        return createUserID;
    }

    
    
    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public List<StackResource> getTemplateResources() {
        return templateResources;
    }

    public void setTemplateResources(List<StackResource> templateResources) {
        this.templateResources = templateResources;
    }

    public PageRequestInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageRequestInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public List<String> getStackIDList() {
        return stackIDList;
    }

    public void setStackIDList(List<String> stackIDList) {
        this.stackIDList = stackIDList;
    }

    public void setOrderInfos(List<ResourceOrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
    }

    public List<ResourceOrderInfo> getOrderInfos() {
        return orderInfos;
    }

    public StackStatus getStatus() {
        return status;
    }

    public void setStatus(StackStatus status) {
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

    public List<String> getOrgIDList() {
        return orgIDList;
    }

    public void setOrgIDList(List<String> orgIDList) {
        this.orgIDList = orgIDList;
    }

    public List<String> getOrgVDCIDList() {
        return orgVDCIDList;
    }

    public void setOrgVDCIDList(List<String> orgVDCIDList) {
        this.orgVDCIDList = orgVDCIDList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 
     * @return String 对象
     */
    @Override
    public String toString() {
        // The log text covers the user, name, ID list, status, time window, paging and ordering,
        // but leaves out template resources, the organization lists and the user name.
        StringBuilder builder = new StringBuilder();
        builder.append("QueryStackRequest [createUserID=");
        builder.append(this.createUserID);
        builder.append(", userRole=");
        builder.append(this.userRole);
        builder.append(", stackName=");
        builder.append(this.stackName);
        builder.append(", stackIDList=");
        builder.append(this.stackIDList);
        builder.append(", status=");
        builder.append(this.status);
        builder.append(", startTime=");
        builder.append(this.startTime);
        builder.append(", endTime=");
        builder.append(this.endTime);
        builder.append(", pageInfo=");
        builder.append(this.pageInfo);
        builder.append(", orderInfos=");
        builder.append(this.orderInfos);
        builder.append("]");
        return builder.toString();
    }

}
