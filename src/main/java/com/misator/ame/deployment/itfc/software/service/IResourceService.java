package com.misator.ame.deployment.itfc.software.service;

import com.misator.ame.deployment.itfc.software.model.request.BatchRegisterResRequest;
import com.misator.ame.deployment.itfc.software.model.request.CheckPackageRequest;
import com.misator.ame.deployment.itfc.software.model.request.DeleteResourceRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourceTypesRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.request.RegisterResourceRequest;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.deployment.itfc.software.model.request.UpdateResourceRequest;
import com.misator.ame.deployment.itfc.software.model.response.BatchRegisterResResponse;
import com.misator.ame.deployment.itfc.software.model.response.CheckPackageResponse;
import com.misator.ame.deployment.itfc.software.model.response.DeleteResourceResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourceTypesResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.deployment.itfc.software.model.response.RegisterResourceResponse;
import com.misator.ame.deployment.itfc.software.model.response.RemoveUserResponse;
import com.misator.ame.deployment.itfc.software.model.response.UpdateResourceResponse;

/**
 * Resource service: registers, lists, changes and deletes resources such as software packages,
 * and hands them over when their users or organizations go.
 */
public interface IResourceService {
    RegisterResourceResponse registerResource(RegisterResourceRequest request);

    BatchRegisterResResponse batchregisterResource(BatchRegisterResRequest request);

    DescribeResourcesResponse describeResources(DescribeResourcesRequest request);

    UpdateResourceResponse updateResource(UpdateResourceRequest request);

    DeleteResourceResponse deleteResource(DeleteResourceRequest request);

    DescribeResourceTypesResponse describeResourceTypes(DescribeResourceTypesRequest request);

    /**
     * Hands the software and ISO images of one user over to another.
     *
     * @return "0" on success, "1" otherwise
     */
    String deleteUser(String loginUserId, String orgUserId, String desUserId);

    /**
     * Hands the stacks of one user over to another.
     *
     * @return "0" on success, "1" otherwise
     */
    String deleteStackUser(String loginUserId, String orgUserId, String desUserId);

    /**
     * Tells whether an organization may go.
     *
     * @return 0 when no resource belongs to the organization any more, -1 otherwise
     */
    int deleteOrg(String loginUserId, String orgId);

    RemoveUserResponse removeUser(RemoveUserRequest request);

    CheckPackageResponse checkPackageCount(CheckPackageRequest request);
}
