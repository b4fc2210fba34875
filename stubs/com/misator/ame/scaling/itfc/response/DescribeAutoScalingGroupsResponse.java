// Stand-in for the scaling service (another server): the scaling groups described.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.scaling.itfc.model.AutoScalingGroup;

import java.util.List;

/**
 * The groups that match the filters, in the order they were created.
 */
public class DescribeAutoScalingGroupsResponse extends Response {
    private static final long serialVersionUID = 1457148201958400880L;

    private List<AutoScalingGroup> autoScalingGroups;

    public DescribeAutoScalingGroupsResponse() {
    }

    public List<AutoScalingGroup> getAutoScalingGroups() {
        return autoScalingGroups;
    }

    public void setAutoScalingGroups(List<AutoScalingGroup> autoScalingGroups) {
        this.autoScalingGroups = autoScalingGroups;
    }
}
