package com.misator.ame.deployment.itfc.software.model.request;

import com.misator.ame.common.request.Request;

/**
 * Asks for the resource types with their counts and sizes.
 */
public class DescribeResourceTypesRequest extends Request {
    private static final long serialVersionUID = -4599999165628109873L;

    private String resourceType;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
