package com.misator.ame.deployment.itfc.software.service;

import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;

/**
 * Resource service: registers, lists, changes and deletes resources such as software packages,
 * and hands them over when their users or organizations go.
 */
public interface IResourceService {

    DescribeResourcesResponse describeResources(DescribeResourcesRequest request);
}
