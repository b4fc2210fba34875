/*
 * Returns resource types as a list of ResourceType alongside the inherited Response fields.
 */
package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.model.ResourceType;

import java.util.List;

/**
 * Answers with the resource types.
 */
public class DescribeResourceTypesResponse extends Response {
    private static final long serialVersionUID = 3415087778197936049L;

    /**
     * Null until set; the setter keeps the caller's list reference as is.
     */
    private List<ResourceType> resourceTypes;

    public List<ResourceType> getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(List<ResourceType> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }
}
