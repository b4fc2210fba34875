/*
 * Holds the filters, sort order and paging of an application list query. The filters are
 * organization and VDC ID lists, name, status, user, creator, and a creation time window given as
 * strings. All fields are read through getters only, and the class assigns none of them itself.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.model.ResourceOrderType;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.util.List;

/**
 * Lists applications (service instances), searched, sorted and by page.
 */
public class DescribeServiceInstanceListRequest extends CheckRequest {
    private static final long serialVersionUID = 936080259226887282L;

    private List<String> orgIDList;

    private List<String> orgVDCIDList;

    private String instanceName;

    private StackStatus instanceStatus;

    private String userName;

    private String createUserId;

    /**
     * The start and end of the creation window are kept as plain strings; this class neither
     * parses nor orders them.
     */
    private String createStartTime;

    private String createEndTime;

    private String columnName;

    private ResourceOrderType orderType;

    /**
     * Paging uses a first-result index together with a maximum result count. Both default to 0
     * when unset.
     */
    private int firstResult;

    private int maxResults;

    public List<String> getOrgIDList() {
        return orgIDList;
    }

    public List<String> getOrgVDCIDList() {
        return orgVDCIDList;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public StackStatus getInstanceStatus() {
        return instanceStatus;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateStartTime() {
        return createStartTime;
    }

    public String getCreateEndTime() {
        return createEndTime;
    }

    public String getColumnName() {
        return columnName;
    }

    public ResourceOrderType getOrderType() {
        return orderType;
    }

    public int getFirstResult() {
        return firstResult;
    }

    public int getMaxResults() {
        return maxResults;
    }
}
