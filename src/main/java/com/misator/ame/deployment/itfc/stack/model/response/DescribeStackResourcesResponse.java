/*
 * Carries the list of a stack's resources along with the inherited response fields; the list is
 * null until setStackResources is called, and the getter returns the stored list itself.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;

import java.util.List;

/**
 * The resources of a stack.
 */
public class DescribeStackResourcesResponse extends Response {
    private static final long serialVersionUID = -108675128180343183L;

    private List<StackResourceInfo> stackResources;

    public List<StackResourceInfo> getStackResources() {
        return stackResources;
    }

    public void setStackResources(List<StackResourceInfo> stackResources) {
        this.stackResources = stackResources;
    }
}
