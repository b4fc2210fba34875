/*
 * Names an application both by instance ID and by instance number, and selects a slice of its
 * deployment report by offset and limit.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks for one page of the deployment report of an application.
 */
public class DescribeDeploymentReportRequest extends CheckRequest {
    private static final long serialVersionUID = -956799778527121567L;

    private String instanceID;

    private String instanceNum;

    private int offset;

    private int limit;

    public String getInstanceID() {
        return instanceID;
    }

    public String getInstanceNum() {
        return instanceNum;
    }

    /**
     * Only the instance number can be changed after construction; the ID, offset and limit have
     * getters only.
     */
    public void setInstanceNum(String instanceNum) {
        this.instanceNum = instanceNum;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
