/*
 * Returns matching software as a list of Resource objects with no paging information, unlike
 * DescribeResourcesResponse.
 */
package com.misator.ame.deployment.itfc.software.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.model.Resource;

import java.util.List;

/**
 * Answers with the software resources that matched.
 */
public class DescribeSoftwareByConditionResponse extends Response {
    private static final long serialVersionUID = 1234556123406471459L;

    /**
     * Null until set; the setter stores the given list reference.
     */
    private List<Resource> resources;

    public List<Resource> getResources() {
        return resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
