package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

import java.util.List;

/**
 * Describes applications (service instances): one, a list of them, or those of organizations.
 */
public class DescribeServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = -97171241178869265L;

    private String instanceNum;

    private List<String> instanceNumList;

    private List<String> orgIDList;

    private int pageSize;

    private boolean ifNeedAuthorize;

    /**
     * Whether the health of each application is queried too; the engine's own callers (the health
     * check among them) never set it, so it is on unless a caller turns it off.
     */
    private boolean ifQueyAppHealthy = true;

    public DescribeServiceInstanceRequest() {
    }

    public DescribeServiceInstanceRequest(String userID) {
        setUserID(userID);
    }

    public String getInstanceNum() {
        return instanceNum;
    }

    public List<String> getInstanceNumList() {
        return instanceNumList;
    }

    public void setInstanceNumList(List<String> instanceNumList) {
        this.instanceNumList = instanceNumList;
    }

    public List<String> getOrgIDList() {
        return orgIDList;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isIfNeedAuthorize() {
        return ifNeedAuthorize;
    }

    public boolean isIfQueyAppHealthy() {
        return ifQueyAppHealthy;
    }
}
