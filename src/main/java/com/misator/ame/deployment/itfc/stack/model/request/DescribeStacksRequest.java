/*
 * Collects the filters for a stack query: stack IDs, name, status, a start and end time, creator
 * and template resources, with sort entries and a page. Only the ID list and page info can be set
 * here, and the constructor passes user ID and role to Request. check asks only for the user ID,
 * so a request with no filters passes.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.StackResource;
import com.misator.ame.deployment.itfc.model.ResourceOrderInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;

/**
 * Describes stacks, searched, sorted and by page.
 */
public class DescribeStacksRequest extends Request {
    private static final long serialVersionUID = 961038184312800818L;

    private List<String> stackIDList;

    private String stackName;

    private StackStatus status;

    private String startTime;

    private String endTime;

    private String createUserID;

    private List<StackResource> templateResources;

    /**
     * Holds a list of ResourceOrderInfo entries, rather than the single column and direction that
     * the other list requests carry.
     */
    private List<ResourceOrderInfo> orderInfos;

    private PageRequestInfo pageInfo;

    public DescribeStacksRequest() {
    }

    public DescribeStacksRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public List<String> getStackIDList() {
        return stackIDList;
    }

    public void setStackIDList(List<String> stackIDList) {
        this.stackIDList = stackIDList;
    }

    public String getStackName() {
        return stackName;
    }

    public StackStatus getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public List<StackResource> getTemplateResources() {
        return templateResources;
    }

    public List<ResourceOrderInfo> getOrderInfos() {
        return orderInfos;
    }

    public PageRequestInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageRequestInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Whether the request names the user who asks.
     */
    public boolean check() {
        // Tests the inherited user ID rather than any stack field, since every filter in this
        // request is optional.
        return !StringHelper.isNullOrEmpty(getUserID());
    }
}
