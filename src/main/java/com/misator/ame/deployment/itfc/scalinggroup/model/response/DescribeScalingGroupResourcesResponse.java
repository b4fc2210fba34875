/*
 * Checked response holding the list of scaling groups found, along with the inherited result code;
 * the list is stored and returned as given.
 */
package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.TopoAutoScalingGroup;

import java.util.List;

/**
 * Answers with the scaling groups found, each with its policies.
 */
public class DescribeScalingGroupResourcesResponse extends CheckResponse {
    private static final long serialVersionUID = 5491905166453364266L;

    /**
     * Null until set, which differs from an empty list of groups.
     */
    private List<TopoAutoScalingGroup> autoScalingGroups;

    public List<TopoAutoScalingGroup> getAutoScalingGroups() {
        return autoScalingGroups;
    }

    public void setAutoScalingGroups(List<TopoAutoScalingGroup> autoScalingGroups) {
        this.autoScalingGroups = autoScalingGroups;
    }
}
