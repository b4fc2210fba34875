package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.ResourceInfo;

import java.util.List;

/**
 * One page of the deployment report of an application: its resources and their states.
 */
public class DescribeDeploymentReportResponse extends CheckResponse {
    private static final long serialVersionUID = 1069509115830569648L;

    private int total;

    private List<ResourceInfo> resList;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setResList(List<ResourceInfo> resList) {
        this.resList = resList;
    }
}
