/*
 * Resource service entry point that forwards each call, with its arguments unchanged, to the
 * ResourceManager singleton and returns that result as is. It keeps no state and checks no input,
 * so null requests reach ResourceManager as given. Only registerResource and deleteResource carry
 * @ServiceMethodWithTransaction, which marks them for the framework's transactional handling; the
 * other methods lack it. ResourceInnerServiceImpl extends this class, so it exposes the same
 * forwarding methods.
 */
package com.misator.ame.software.service;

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
import com.misator.ame.deployment.itfc.software.service.IResourceService;
import com.misator.ame.software.business.impl.ResourceManager;

import org.wcc.framework.business.common.tst.ServiceMethodWithTransaction;

public class ResourceImpl implements IResourceService {
    /**
     * The transaction marker covers single registration only; batchregisterResource below carries
     * no such annotation.
     */
    @ServiceMethodWithTransaction
    public RegisterResourceResponse registerResource(RegisterResourceRequest request) {
        return ResourceManager.getInstance().registerResource(request);
    }
    /**
     * This method is not annotated, so a batch registration does not get the transactional marker
     * that registerResource has.
     */
    public BatchRegisterResResponse batchregisterResource(BatchRegisterResRequest request) {
        return ResourceManager.getInstance().batchregisterResource(request);
    }
    @Override
    public DescribeResourcesResponse describeResources(DescribeResourcesRequest request) {
        return ResourceManager.getInstance().describeResources(request);
    }

    public UpdateResourceResponse updateResource(UpdateResourceRequest request) {
        return ResourceManager.getInstance().updateResource(request);
    }

    /**
     * Deletion is the only other method here marked for transactional handling.
     */
    @ServiceMethodWithTransaction
    public DeleteResourceResponse deleteResource(DeleteResourceRequest request) {
        return ResourceManager.getInstance().deleteResource(request);
    }

    public DescribeResourceTypesResponse describeResourceTypes(DescribeResourceTypesRequest request) {
        return ResourceManager.getInstance().describeResourceTypes(request);
    }

    /**
     * The String result comes straight from ResourceManager; its meaning is set there, not in this
     * class.
     */
    public String deleteUser(String loginUserId, String orgUserId, String desUserId){
        return ResourceManager.getInstance().deleteUser(loginUserId, orgUserId, desUserId);
    }

    /**
     * This takes the same three ids as deleteUser but is routed to a separate ResourceManager
     * method.
     */
    public String deleteStackUser(String loginUserId, String orgUserId, String desUserId){
        return ResourceManager.getInstance().deleteStackUser(loginUserId, orgUserId, desUserId);
    }

    /**
     * The int result is passed back from ResourceManager without any mapping or checking.
     */
    public int deleteOrg(String loginUserId, String orgId){
        return ResourceManager.getInstance().deleteOrg(loginUserId, orgId);
    }

    public RemoveUserResponse removeUser(RemoveUserRequest request){
        return ResourceManager.getInstance().removeUser(request);
    }
    
    /**
     * The package count check is forwarded like the rest, with no checks of its own.
     */
    public CheckPackageResponse checkPackageCount(CheckPackageRequest request){
    	return ResourceManager.getInstance().checkPackageCount(request);
    }
}
