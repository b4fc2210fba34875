/*
 * Returns applications with a total count but no page details, on top of the inherited result
 * code.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;

import java.util.List;

/**
 * Applications (service instances) described.
 */
public class DescribeServiceInstanceResponse extends CheckResponse {
    private static final long serialVersionUID = 646166272270104360L;

    private int totalNum;

    private List<InstanceInfo> serviceInstanceList;

    public DescribeServiceInstanceResponse() {
    }

    /**
     * Sets only the result code; totalNum stays 0 and serviceInstanceList stays null until set.
     */
    public DescribeServiceInstanceResponse(String resCode) {
        setResCode(resCode);
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setServiceInstanceList(List<InstanceInfo> serviceInstanceList) {
        this.serviceInstanceList = serviceInstanceList;
    }
}
