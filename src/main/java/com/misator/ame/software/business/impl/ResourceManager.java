/*
 * Acts as one shared facade that checks resource requests, hands storage work to a ResourceBase
 * picked by resource type through ResourceFactory, and turns outcomes and exceptions into numeric
 * result codes on response objects instead of throwing. Register, update and delete each validate
 * first. Update and delete then look up the stored record by the caller's user and role and refuse
 * to act while the resource is in use by the template service or by a stack still being created.
 * Registration goes through insertResourceRecord and insertSubResource, so child resources take
 * the parent's user, description and ID as parent. When the typed ResourceBase throws, the service
 * transaction is rolled back by hand. Batch registration records each success so rollback can undo
 * it, and the user-cleanup methods call the software, stack, ISO and remote VM stores one after
 * another.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.application.business.model.QueryStackRequest;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.request.Request;
import com.misator.ame.common.response.Response;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.common.StackResource;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.model.ResourceType;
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
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.iso.itfc.IISOInnerService;
import com.misator.ame.iso.repository.db.ISODBAccessor;
import com.misator.ame.software.business.model.ResourceException;
import com.misator.ame.software.repository.SoftwareAttributeDaoImpl;
import com.misator.ame.software.repository.SoftwareDaoImpl;
import com.huawei.goku.sr.template.common.resource.service.IResource;
import com.huawei.goku.sr.template.servicetemplate.model.response.IsResourceInUsedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.wcc.framework.business.common.tst.ServiceMethodTransactionRollback;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.business.service.client.RpcClientException;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.resource.define.PageList;

/**
 * resource manager
 * 
 */
public final class ResourceManager
{
    
    /**
     * LOGGER
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ResourceManager.class);
    
    /**
     * PARAMETER_MAX_LENGTH
     */
    private final int PARAMETER_MAX_LENGTH = 256;
    
    /**
     * REQUIRED_PARAMETER_MIN_LENGTH
     */
    private final int REQUIRED_PARAMETER_MIN_LENGTH = 1;

    /**
     * OPTIONAL_PARAMETER_MIN_LENGTH
     */
    private final int OPTIONAL_PARAMETER_MIN_LENGTH = 0;
    
    /**
     * DESCRIPTION_MAX_LENGTH
     */
    private final int DESCRIPTION_MAX_LENGTH = 1024;
    
    /**
     * Used only by resourceInUse, which queries it for stacks in CREATE_IN_PROGRESS that reference
     * a resource.
     */
    private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory
            .getDaoObject(StackDaoImpl.class);
    
    /**
     * resourceDao
     */
    private SoftwareDaoImpl resourceDao = DataAccess.createSoftware();
    
    /**
     * resourceBase
     */
    private ResourceBase resourceBase = new ResourceBase();
    
    /**
     * resourceManager
     */
    private static ResourceManager resourceManager = new ResourceManager();
    
    /**
     * RESOURCE_VERSION
     */
    private final String RESOURCE_VERSION = "Version";
    
    /**
     * RESOURCE_OSTYPE
     */
    private final String RESOURCE_OSTYPE = "OSType";
    
    /**
     * Attribute name read during registration checks; the provider is validated only when the
     * resource type is "Software".
     */
    private final String RESOURCE_PROVIDER = "Provider";
    
    /**
     * Private, so callers must use getInstance; every caller then shares the same DAO and
     * ResourceBase fields, which hold no per-request state.
     */
    private ResourceManager()
    {

    }
    
    /**
     * getInstance
     * 
     * @return ResourceManager
     */
    public static ResourceManager getInstance()
    {
        // The static field is created eagerly when the class loads, so this never returns null and
        // needs no locking.
        return resourceManager;
    }

    /**
     * register resource
     * 
     * @param request request
     * @return RegisterResourceResponse
     */
    public RegisterResourceResponse registerResource(
            RegisterResourceRequest request)
    {
        // Every exit path returns this object (or a replacement) with a result code set, so
        // callers inspect the code rather than catch exceptions.
        RegisterResourceResponse response = new RegisterResourceResponse();
        
        if (request == null)
        {
            LOGGER.error("Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }
        
        LOGGER.info("Enter registerResource, request:{}", request);

        // The check method has already written the error code into response, so returning it
        // unchanged is enough.
        if (!checkRegisterResourcePara(request, response))
        {
            return response;
        }
        
        // Each registration gets a fresh random UUID as ID, so two requests with the same name
        // would yield two records; only the duplicate check below stops a name clash.
        Resource resource = new Resource(request.getResourceName(), request.getResourceType(), 
                UUID.randomUUID().toString(), request.getDescription());
        
        resource.setUserID(request.getUserID());
        resource.setPath(request.getResourcePath());
        resource.setAttributes(request.getResourceAttributes());
        resource.setSubResources(request.getSubResources());
        
        // With fix set, the duplicate check is skipped, and the same flag is passed on to
        // ResourceBase.register for the resource and every sub-resource.
        if (!request.getFix())
        {
            try
            {
                if (resourceBase.isDuplicateRegister(resource))
                {
                    LOGGER.error("Resource already exists, resourceName = {}, resourceType = {}, userId = {}",
                            new Object[]{resource.getName(), resource.getType(), resource.getUserID()});
                    setErrorMsg(response, 5411001);
                    return response;
                }
            }
            catch (ResourceException e)
            {
                LOGGER.error("Exception occured when check if resource is duplicate registered", e);
                setErrorMsg(response, 5100003);
                return response;
            }
        }

        try
        {
            // Registers the resource and then its sub-resources; a ResourceException raised at any
            // level lands in the catch below.
            response = (RegisterResourceResponse) insertResourceRecord(resource, request.getFix());
        }
        catch (ResourceException e)
        {
            LOGGER.error("Register source failed, resourceName = "
                    + resource.getName() + ", resourceType ="
                    + resource.getType(), e);
            // The exception is handled here instead of propagating, so the transaction is marked
            // for rollback by hand to undo records already written for the parent or earlier
            // children.
            ServiceMethodTransactionRollback.rollbackByHand();
            // Copies the exception's own code and parameters, so the caller sees the specific
            // failure rather than a generic one.
            ErrorMsgHelper.setErrorMsg(e.getErrorCode(), response, e.getParams());
            return response;
        }

        // The ID echoed back is the UUID generated above, which the caller needs for later update
        // or delete calls.
        response.setResourceID(resource.getId());
        response.setResourceName(resource.getName());
        response.setDescription(resource.getDescription());

        setErrorMsg(response, 0);
        
        LOGGER.debug("Leave registerResource, resourceID = {}, resourceName={}", 
                new Object[]{response.getResourceID(), response.getResourceName()});
        return response;
    }
    
    /**
     * Checks whether an organisation still owns resources; nothing is deleted. It runs
     * describeResources as role "0" with an "orgid" attribute filter and system resources filtered
     * out. It returns 0 when no resources come back and -1 when any remain or the response is
     * null.
     */
    public int deleteOrg(String loginUserId, String orgID)
    {
        LOGGER.debug("deleteOrg start, loginUserId={}, orgID={}", new Object[]{loginUserId, orgID});
        DescribeResourcesRequest request =
                new DescribeResourcesRequest(loginUserId, "0");
        List<ResourceAttribute> attributes = new ArrayList<ResourceAttribute>();
        ResourceAttribute attr = new ResourceAttribute("orgid", orgID, "String");
        attributes.add(attr);
        request.setAttributes(attributes);
        request.setFilterSystem(true);

        // Goes through the public describeResources, so the same user check and paging rules apply
        // as for an external call.
        DescribeResourcesResponse response = describeResources(request);

        if (response == null)
        {
            LOGGER.error("deleteOrg end, response is null, loginUserId={}, orgID={}",
                    new Object[]{loginUserId, orgID});
            return -1;
        }

        if (null == response.getResources() || response.getResources().isEmpty())
        {
            LOGGER.debug("deleteOrg end, result is 0, loginUserId={}, orgID={}", new Object[]{loginUserId, orgID});
            return 0;
        }
        LOGGER.debug("deleteOrg end, result is -1, loginUserId={}, orgID={}", new Object[]{loginUserId, orgID});
        return -1;
    }

    /**
     * describe resource
     * 
     * @param request request
     * @return DescribeResourcesResponse
     */
    public DescribeResourcesResponse describeResources(
            DescribeResourcesRequest request)
    {
        // Returns the page of matching resources plus paging metadata, or an error code when the
        // request is null (5100004), fails validation, or the database lookup fails or yields null
        // (5100003).
        DescribeResourcesResponse response = new DescribeResourcesResponse();
        if (request == null)
        {
            LOGGER.error("Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }
        
        LOGGER.debug("Enter describeResources : {}", request);
        
        if (!checkDescribeResourcesPara(request, response))
        {
            return response;
        }
        
        PageList<Resource> pResouces = null;
        try
        {
            // Passes true as the second argument, whereas updateResource and deleteResource pass
            // false for their single-ID lookups.
            pResouces = resourceBase.describe(request, true);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Describe resource failed, DB error, resourceID = "
                    + request.getResourceID(), e);
            setErrorMsg(response, 5100003);
            return response;
        }
        
        // A null page list is reported with the same code as a database exception, so callers
        // can't tell the two apart.
        if (pResouces == null)
        {
            LOGGER.error("Describe resource failed, result set is null");
            setErrorMsg(response, 5100003);
            return response;
        }

        response.setResources(pResouces);
       
        // Copies the paging fields out of the PageList so the response carries page numbers,
        // position and record totals separately from the list.
        PageResultInfo gInfo = new PageResultInfo();
        gInfo.setCurPageNumber(pResouces.getCurPageNumber());
        gInfo.setCurPageSize(pResouces.getCurPageSize());
        gInfo.setCurPos(pResouces.getCurPos());
        gInfo.setNextPageNumber(pResouces.getNextPageNumber());
        gInfo.setPageAmount(pResouces.getPageAmount());
        gInfo.setPrePageNumber(pResouces.getPrePageNumber());
        gInfo.setRecordAmount(pResouces.getRecordAmount());
        response.setPageResultInfo(gInfo);
      
        setErrorMsg(response, 0);
        
        LOGGER.debug("Leave describeResources, pResouces={}", pResouces);
        return response;
    }
    
    /**
     * update resource
     * 
     * @param request request
     * @return UpdateResourceResponse
     */
    public UpdateResourceResponse updateResource(UpdateResourceRequest request)
    {
        // Works in order: validate, load the stored record, refuse when in use, resolve the typed
        // ResourceBase, check name clashes, then update; the first failing step sets the code and
        // returns.
        UpdateResourceResponse response = new UpdateResourceResponse();
        
        if (request == null)
        {
            LOGGER.error("Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }
        
        LOGGER.info("Enter updateResource, resourceID = {}, resourceName = {}"
                , new Object[]{request.getResourceID(), request.getResourceName()});

        if (!checkUpdateResourcePara(request, response))
        {
            return response;
        }
        
        String resourceId = request.getResourceID();
        String resourceName = request.getResourceName();
        String userId = request.getUserID();
        String userRole = request.getUserRole();
      
        List<Resource> resources = null;
        
        // The lookup uses the caller's user ID and role; if it returns nothing, the response gets
        // 5103001 and no update is tried.
        DescribeResourcesRequest req = new DescribeResourcesRequest(userId, userRole);
        req.setResourceID(resourceId);
        
        try
        {
            resources = resourceBase.describe(req, false);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Describe resource failed, DB error, resourceID = "
                    + resourceId, e);
            setErrorMsg(response, 5100003);
            return response;
        }
        
        if (resources == null || resources.isEmpty())
        {
            LOGGER.error("Resource not found, resourceID = {}", resourceId);
            setErrorMsg(response, 5103001);
            return response;
        }
        
        // The type comes from the stored record, not the request; the request's resourceType is
        // only checked for being non-empty and within length.
        String resourceType = resources.get(0).getType();
        
        // Runs before any change; resourceInUse has already set the error code when it returns
        // true.
        if (resourceInUse(resourceId, request.getUserRole(), resourceType, response))
        {
            return response;
        }
        
        LOGGER.debug("request info: {}", request);
        
        // The typed base does the write, while the shared resourceBase field is used only for
        // lookup and duplicate checks.
        ResourceBase base = ResourceFactory.createResource(resourceType);
        if (null == base)
        {
            LOGGER.error("Resource type not found, resourceType = {}", resourceType);
            setErrorMsg(response, 5103003);
            return response;
        }
        
        Resource resource = new Resource(resourceName, resourceType, 
                                                                resourceId, request.getDescription());
        
        resource.setUserID(userId);
        resource.setPath(request.getResourcePath());
        resource.setAttributes(request.getResourceAttribute());
      
        // The duplicate check runs when the name is empty or differs from the stored one. Example:
        // stored "pkgA" and request "pkgB" checks "pkgB" for the same type and user; request
        // "pkgA" skips the check and sends a null name to update.
        if (StringHelper.isNullOrEmpty(resourceName) || !resourceName.equals(resources.get(0).getName()))
        {
            try
            {
                if (resourceBase.isDuplicateRegister(resource))
                {
                    LOGGER.error("Resource already exists, resourceName = {}, resourceType = {}, userId = {}",
                            new Object[]{resource.getName(), resource.getType(), resource.getUserID()});
                    setErrorMsg(response, 5103002);
                    return response;
                }
            }
            catch (ResourceException e)
            {
                LOGGER.error("Exception occured when check if resource is duplicate registered", e);
                setErrorMsg(response, 5100003);
                return response;
            }
        }
        else
        {
            resource.setName(null);
        }

        try
        {
            // The resource carries the request's path, attributes and description together with
            // the stored ID and type.
            base.update(resource);
        }
        catch (ResourceException e)
        {
            LOGGER.error("Update resource failed, resourceID = " + resourceId, e);
            // Rolls back by hand because the exception stops here, then reports the exception's
            // own code.
            ServiceMethodTransactionRollback.rollbackByHand();
            setErrorMsg(response, e.getErrorCode());
            return response;
        }

        setErrorMsg(response, 0);
        
        LOGGER.info("Leave updateResource, resourceID = {}", resourceId);
        return response;
    }

    
    /**
     * delete resource
     * 
     * @param request request
     * @return DeleteResourceResponse
     */
    public DeleteResourceResponse deleteResource(DeleteResourceRequest request)
    {

        LOGGER.info("Request is {}", request);
        // The response is created before the null check so that a null request still gets code
        // 5100004 instead of an exception.
        DeleteResourceResponse response = new DeleteResourceResponse();

        if (request == null)
        {
            LOGGER.error("Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }

        LOGGER.debug("Enter deleteResource, resourceID = {}", request.getUserID());
        
        if (!checkDeleteResourcePara(request, response))
        {
            return response;
        }

        // The delete follows the same order as update: validate, look up under the caller's user
        // and role, check usage, then delete through the typed base.
        List<Resource> resources = null;

        DescribeResourcesRequest req = new DescribeResourcesRequest(request.getUserID(), request
            .getUserRole());
        req.setResourceID(request.getResourceID());

        try
        {
            resources = resourceBase.describe(req, false);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Describe resource failed, DB error, resourceID = "
                    + request.getResourceID(), e);
            setErrorMsg(response, 5100003);
            return response;
        }

        // A missing resource counts as success with code 0, so deleting the same ID twice does not
        // report an error.
        if (resources == null || resources.isEmpty())
        {
            LOGGER.info("Resource not found, resourceID = {}", request.getResourceID());
            setErrorMsg(response, 0);
            return response;
        }

        String resourceType = resources.get(0).getType();

        // Deletion is refused while the template service or a stack in creation still references
        // the resource.
        if (resourceInUse(request.getResourceID(), request.getUserRole(), resourceType, response))
        {
            return response;
        }

        // The factory is keyed by the stored type, so each type's own delete logic runs.
        ResourceBase base = ResourceFactory.createResource(resourceType);

        try
        {
            base.delete(request.getResourceID());
        }
        catch (ResourceException e)
        {
            LOGGER.error("Delete resource failed, resourceID = " + request.getResourceID(), e);
            // As in update, the transaction is rolled back by hand before the exception's code is
            // returned.
            ServiceMethodTransactionRollback.rollbackByHand();
            setErrorMsg(response, e.getErrorCode());
            return response;
        }

        setErrorMsg(response, 0);

        LOGGER.debug("Leave deleteResource");
        return response;
    }
    
    /**
     * describe resource types
     * 
     * @param request request
     * @return DescribeResourceTypesResponse
     */
    public DescribeResourceTypesResponse describeResourceTypes(DescribeResourceTypesRequest request)
    {
        // Whatever type is requested, the answer is a single "Software" entry with its record
        // count and total size; the request's type is only length-checked.
        DescribeResourceTypesResponse response = new DescribeResourceTypesResponse();
        if (request == null)
        {
            LOGGER.error("Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }
        
        LOGGER.info("Enter describeResourceTypes, resourceTypes = {}", request);

        if (!checkDescribeResourceTypesPara(request, response))
        {
            return response;
        }
        
        List<ResourceType> result = new ArrayList<ResourceType>();
        ResourceType resType = new ResourceType();
        resType.setName("Software");
        try
        {
            // count, and sum all resource
            resType.setResourceCount(resourceDao.count("Software", null, null));
            // A database error in either the count or the size call fails the whole request with
            // 5100003.
            resType.setResourceSize(resourceDao.getResourceSize());
            
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Describe resource failed, resourceType = "
                    + request.getResourceType(), e);
            setErrorMsg(response, 5100003);
            return response;
        }
        
        result.add(resType);
        response.setResourceTypes(result);

        setErrorMsg(response, 0);
        
        LOGGER.debug("Leave describeResourceTypes");
        return response;
    }

    /**
     * Calls deleteUser with orgUserId and desUserId on the "software" table and then on the ISO
     * accessor. It returns "0" only when neither call returns -1 and no DBOperatorException is
     * thrown; otherwise it returns "1".
     */
    public String deleteUser(String loginUserId, String orgUserId, String desUserId)
    {
        LOGGER.info("Enter deleteUser, loginUserId({}), orgUserId({}), desUserId({})",
                new Object[]{loginUserId, orgUserId, desUserId});

        if (StringHelper.isNullOrEmpty(orgUserId) || StringHelper.isNullOrEmpty(desUserId))
        {
            LOGGER.error("orgUserId({}), desUserId({}) is null or empty", new Object[]{orgUserId, desUserId});
            // Empty IDs return "1" before any store is touched.
            return "1";
        }
        
        SoftwareUserOperateImpl userOperateImpl = new SoftwareUserOperateImpl();
        String respString = "0";
        try
        {
            if (-1 == userOperateImpl.deleteUser("software", orgUserId, desUserId))
            {
                LOGGER.error("deleteUser failed for table:{}", "software");
                respString = "1";
            }
            
            // The ISO step still runs after the software step has returned -1, so one store may
            // change while the result is "1". An exception in the software step skips the ISO
            // step.
            ISODBAccessor isoAccessor = new ISODBAccessor();
            if (-1 == isoAccessor.deleteUser(orgUserId, desUserId))
            {
                LOGGER.error("deleteUser from ISO failed.");
                respString = "1";
            }
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("deleteUser failed for table:software", e);
            respString = "1";
        }

        LOGGER.info("Leave deleteUser, loginUserId({}), orgUserId({}), desUserId({}), resp({})",
                new Object[]{loginUserId, orgUserId, desUserId, respString});

        return respString;
    
    }

    /**
     * Calls the remote VM service's updateCreator first, and on any exception returns "1" before
     * touching the local "stack" table. The local change therefore only follows a successful
     * remote call, but a local failure does not undo the remote one.
     */
    public String deleteStackUser(String loginUserId, String orgUserId, String desUserId)
    {

        String respString = "0";
        
        try
        {
            RemoteInstFactory.getVMServiceInst().updateCreator(orgUserId, desUserId);
        }
        catch (Exception e)
        {
            LOGGER.error("call IRM VMService.updateCreator to update stack info error", e);
            respString = "1";
            return respString;
        }

        SoftwareUserOperateImpl userOperateImpl = new SoftwareUserOperateImpl();
        try
        {
            if (-1 == userOperateImpl.deleteUser("stack", orgUserId, desUserId))
            {
                LOGGER.error("deleteStackUser failed for table:{}", "stack");
                respString = "1";
            }
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("deleteStackUser failed for table:stack", e);
            respString = "1";
        }

        LOGGER.info("Leave deleteStackUser, loginUserId({}), orgUserId({}), desUserId({}), resp({})",
                new Object[]{loginUserId, orgUserId, desUserId, respString});

        return respString;
    }
    
    private boolean resourceInUse(String resourceId, String userRole,
            String resourceType, Response response)
    {
        // Returns true and writes an error code into response whenever the resource must not be
        // changed. This happens when the template service reports it used (5103004), when that RPC
        // or the stack query fails, or when stacks in CREATE_IN_PROGRESS reference it (5101126 for
        // "VmTemplate", 5103004 otherwise). False means the caller may go on.
        IResource iResource = (IResource) ServiceProxyFactory.lookup(IResource.class);
        IsResourceInUsedResponse rspTmp = null;
        try
        {
            rspTmp = iResource.isResourceInUsed(resourceId);
        }
        catch (RpcClientException e)
        {
            setErrorMsg(response, 5100003);
            LOGGER.error("isResourceInUsed : SSP interface error");
            // A failed RPC counts as "in use", so update and delete are refused instead of going
            // ahead without the answer.
            return true;
        }

        if (rspTmp.isUsed())
        {
            setErrorMsg(response, 5103004);
            LOGGER.debug("Resource {} (id) is used, can not delete it", resourceId);
            return true;
        }
        
        // Builds a one-element list matching this resource by both ID and type, so the stack query
        // only finds stacks whose template uses this exact resource.
        List<StackResource> resources = new ArrayList<StackResource>(1);
        StackResource temRes = new StackResource();
        temRes.setId(resourceId);
        temRes.setResourceType(resourceType);
        resources.add(temRes);
        QueryStackRequest req = new QueryStackRequest();
        req.setTemplateResources(resources);
        req.setUserRole(userRole);
        // Only stacks still being created are counted; stacks in other states do not block update
        // or delete.
        req.setStatus(StackStatus.CREATE_IN_PROGRESS);

        List<StackInfo> stackInfos =  null;

        try
        {
            stackInfos = STACK_DAO.select(req, null, null);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("Describe resource used by stack failed, resourceID = "
                    + resourceId, e);
            setErrorMsg(response, 5100003);
            return true;
        }
        catch (StackException e)
        {
            LOGGER.error("Describe resource used by stack failed, resourceID = "
                    + resourceId, e);
            setErrorMsg(response, e.getErrorCode());
            return true;
        }
        
        // Any matching stack blocks the change; the code differs only for the "VmTemplate" type.
        if (!StringHelper.isNullOrEmpty(stackInfos))
        {
            int errorCode = 5103004;
            if ("VmTemplate".equals(resourceType))
            {
                errorCode = 5101126;
            }
            LOGGER.error("Resource is being used by stackInfos, can not "
                    + " delete or update, resourceID = " + resourceId);
            setErrorMsg(response, errorCode);
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Checks run in a fixed order and the first failure sets the code and returns false: user ID,
     * presence of name and type, name format, Version, OSType, Provider (Software only), field
     * lengths, then attribute lengths.
     */
    private boolean checkRegisterResourcePara(RegisterResourceRequest req
            , RegisterResourceResponse res)
    {
        if (!checkUserInfo(req, res))
        {
            return false;
        }
        
        if ((null == req.getResourceName()) || (null == req.getResourceType()))
        {
            LOGGER.error("Missing required parameter : resourceName={}, "
                    + "resourceType={}, resourcePath ="
                , new Object[]{req.getResourceName(), req.getResourceType(), req.getResourcePath()});
            setErrorMsg(res, 5100001);
            return false;
        }
        
        if (!StringHelper.isNameValid(req.getResourceName()))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Invalid resourceName : resourceName = {}"
                    , req.getResourceName());
            return false;
        }

        // check version
        String version = getAttributeValue(req.getResourceAttributes(), RESOURCE_VERSION);
        if (version == null || !SoftwareHelper.isVersionValid(version))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Invalid version : version = {}", version);
            return false;
        }

        // check OsType
        String osType = getAttributeValue(req.getResourceAttributes(), RESOURCE_OSTYPE);
        if (!SoftwareHelper.isOsTypeValid(osType))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Invalid OsType : OsType = {}", osType);
            return false;
        }
        
        // check provider
        if ("Software".equals(req.getResourceType()))
        {
            String provider = getAttributeValue(req.getResourceAttributes(), RESOURCE_PROVIDER);
            if (!SoftwareHelper.isProviderValid(provider))
            {
                setErrorMsg(res, 5100002);
                LOGGER.error("Invalid provider : provider = {}", provider);
                return false;
            }
        }
        
        // Name and type are checked against bounds 1 and 256, path and description against 0 and
        // 1024; the path bound reuses DESCRIPTION_MAX_LENGTH.
        if (StringHelper.isOutOfBound(req.getResourceName(), REQUIRED_PARAMETER_MIN_LENGTH, 
                PARAMETER_MAX_LENGTH) 
                || StringHelper.isOutOfBound(req.getResourceType(), REQUIRED_PARAMETER_MIN_LENGTH, 
                        PARAMETER_MAX_LENGTH)
                || StringHelper.isOutOfBound(req.getResourcePath(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                        DESCRIPTION_MAX_LENGTH)
                || StringHelper.isOutOfBound(req.getDescription(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                        DESCRIPTION_MAX_LENGTH))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Parameters's length is out of bound : resourceName = {}, resourceType = {}"
                    , new Object[]{req.getResourceName(), req.getResourceType()});
            return false;
        }
        
        List<ResourceAttribute> attrs = req.getResourceAttributes();

        // Attribute entries are checked last, after every top-level field has passed.
        return checkResourceAttribuesBound(attrs, res);
    }
    
    /**
     * Paging is optional; when it is given, the page number must be at least 1, and the
     * records-per-page value must be at least 0, so zero passes.
     */
    private boolean checkDescribeResourcesPara(DescribeResourcesRequest req, 
            DescribeResourcesResponse res)
    {
        if (!checkUserInfo(req, res))
        {
            return false;
        }

        if (req.getPageInfo() != null)
        {
            if (req.getPageInfo().getPageNum() < 1)
            {
                setErrorMsg(res, 5100005);
                LOGGER.error("Invalid page num, value is {}", req.getPageInfo().getPageNum());
                return false;
            }
        
            if (req.getPageInfo().getPageRecordsNum() < 0)
            {
                setErrorMsg(res, 5100006);
                LOGGER.error("Invalid page record num, value is {}", req.getPageInfo()
                                .getPageRecordsNum());
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Requires a non-empty resource ID within bounds 1 and 256, after the user check.
     */
    private boolean checkDeleteResourcePara(DeleteResourceRequest req
            , DeleteResourceResponse res)
    {
        if (!checkUserInfo(req, res))
        {
            return false;
        }

        String resourceId = req.getResourceID();
        if (StringHelper.isNullOrEmpty(resourceId))
        {
            LOGGER.error("Missing required parameter : resourceID is null");
            setErrorMsg(res, 5100001);
            return false;
        }
        
        if (StringHelper.isOutOfBound(req.getResourceID(), REQUIRED_PARAMETER_MIN_LENGTH
            , PARAMETER_MAX_LENGTH))
        {
            LOGGER.error("ResourceID is out of bound : resourceID={}", resourceId);
            setErrorMsg(res, 5100002);
            return false;
        }
        
        return true;
    }
    
    /**
     * Requires a non-null ID and a non-empty type. The name may be omitted, but when given it must
     * pass isNameValid, so a partial update can leave the name unchanged.
     */
    private boolean checkUpdateResourcePara(UpdateResourceRequest req
            , UpdateResourceResponse res)
    {
        if (!checkUserInfo(req, res))
        {
            return false;
        }
        
        if (req.getResourceID() == null || StringHelper.isEmpty(req.getResourceType()))
        {
            LOGGER.error("Missing required parameter : resourceID is null");
            setErrorMsg(res, 5100001);
            return false;
        }
        
        if (!StringHelper.isNullOrEmpty(req.getResourceName()) && !StringHelper.isNameValid(req.getResourceName()))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Invalid resourceName : resourceName = {}"
                    , req.getResourceName());
            return false;
        }
        
        if (isUpdateResourceParasOutOfBound(req))
        {
            setErrorMsg(res, 5100002);
            LOGGER.error("Parameters's length is out of bound : resourceID = {}, "
                    + "resourceName = {}, resourceType = {}"
                            , new String[]{req.getResourceID(), req.getResourceName(), req.getResourceType()});
            return false;
        }
        
        List<ResourceAttribute> attrs = req.getResourceAttribute();
        
        return checkResourceAttribuesBound(attrs, res);
    }
    
    /**
     * A null list passes and null entries are skipped. Each attribute's name is checked against
     * bounds 1 and 256, its value against 0 and 1024 and its type against 0 and 256, and the first
     * violation stops the loop with 5100002.
     */
    private boolean checkResourceAttribuesBound(List<ResourceAttribute> attrs
            , Response res)
    {
        if (null == attrs)
        {
            return true;
        }
        
        for (ResourceAttribute attr : attrs)
        {
            if (attr == null)
            {
                continue;
            }
            
            if (StringHelper.isOutOfBound(attr.getName(), REQUIRED_PARAMETER_MIN_LENGTH, 
                    PARAMETER_MAX_LENGTH) 
                    || StringHelper.isOutOfBound(attr.getValue(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                            DESCRIPTION_MAX_LENGTH)
                    || StringHelper.isOutOfBound(attr.getType(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                            PARAMETER_MAX_LENGTH))
            {
                setErrorMsg(res, 5100002);
                LOGGER.error("ResourceAttributes's length is out of bound : Name = {}, value = {}"
                        , new Object[]{attr.getName(), attr.getValue()});
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Unlike registration, the name and type use the minimum 0, since an update may leave the name
     * out; the ID keeps the minimum 1.
     */
    private boolean isUpdateResourceParasOutOfBound(UpdateResourceRequest req)
    {
        return StringHelper.isOutOfBound
            (req.getResourceID(), REQUIRED_PARAMETER_MIN_LENGTH, PARAMETER_MAX_LENGTH) 
                || StringHelper.isOutOfBound
                    (req.getResourceName(), OPTIONAL_PARAMETER_MIN_LENGTH, PARAMETER_MAX_LENGTH)
                        || StringHelper.isOutOfBound
                            (req.getResourceType(), OPTIONAL_PARAMETER_MIN_LENGTH, PARAMETER_MAX_LENGTH)
                            || StringHelper.isOutOfBound(req.getResourcePath(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                                    DESCRIPTION_MAX_LENGTH)
                                || StringHelper.isOutOfBound(req.getDescription(), OPTIONAL_PARAMETER_MIN_LENGTH, 
                                        DESCRIPTION_MAX_LENGTH);

    }
    
    /**
     * The resource type is optional here (minimum 0) and is only length-checked, since
     * describeResourceTypes always answers for "Software".
     */
    private boolean checkDescribeResourceTypesPara(DescribeResourceTypesRequest req
            , DescribeResourceTypesResponse res)
    {
        if (!checkUserInfo(req, res))
        {
            return false;
        }

        if (StringHelper.isOutOfBound(req.getResourceType(), OPTIONAL_PARAMETER_MIN_LENGTH
            , PARAMETER_MAX_LENGTH))
        {
            LOGGER.error("Parameter's lenghth out of bound : resourceType={}", req.getResourceType());
            setErrorMsg(res, 5100002);
            return false;
        }
        
        return true;
    }

    
    /**
     * Registers one record through the ResourceBase for its type and then its sub-resources, which
     * call back into this method. An unknown type gives a response with 5103003 instead of an
     * exception; a ResourceException from register is passed up to the caller.
     */
    private Response insertResourceRecord(Resource resource, boolean fix) 
        throws ResourceException
    {
        RegisterResourceResponse response = new RegisterResourceResponse();

        ResourceBase base = ResourceFactory.createResource(resource.getType());
        if (null == base)
        {
            LOGGER.error("Resource type not found, resourceType = {}"
                    , resource.getType());
            setErrorMsg(response, 5103003);
            return response;
        }
        
        LOGGER.debug("Begin to call base.register, resourceName = {}, resourceType = {}"
                , new Object[]{resource.getName(), resource.getType()});
        base.register(resource, fix);
        LOGGER.debug("End to call base.register, resourceName = {}, resourceType = {}"
                , new Object[]{resource.getName(), resource.getType()});

        // Runs after the parent is registered, so the parent ID given to each child belongs to a
        // record that already exists in this transaction.
        insertSubResource(resource, fix);

        setErrorMsg(response, 0);
        return response;

    }
    
    /**
     * Each map key is the sub-resource type and each list holds the children of that type. Every
     * child gets a new UUID, the parent's user ID and description, and the parent's ID as
     * parentid, and is registered through insertResourceRecord with the same fix flag.
     */
    private void insertSubResource(Resource resource, boolean fix) 
        throws ResourceException
    {
        LOGGER.debug("Begin to register sub Resource, resourceName = {}, " 
                +  "resourceType = {}, fix={}", new Object[]{resource.getName(), resource.getType(), fix});
        Map<String, List<Resource>> subResources = resource.getSubResources();
        String userID = resource.getUserID();
        RegisterResourceResponse response = new RegisterResourceResponse();

        if (null == subResources)
        {
            return;
        }
        
        String parentID = resource.getId();

        for (Map.Entry<String, List<Resource>> entry : subResources.entrySet())
        {
            String type = entry.getKey();
            List<Resource> value = entry.getValue();

            // A null list for a type is skipped with a warning instead of failing the
            // registration.
            if (null == value)
            {
                LOGGER.warn("Input parameter has null value:{}", type);
                continue;
            }
            
            for (Resource res : value)
            {
                Resource subRes = new Resource(res.getName(), type, 
                        UUID.randomUUID().toString(), resource.getDescription());

                subRes.setUserID(userID);
                subRes.setPath(res.getPath());
                subRes.setAttributes(res.getAttributes());
                subRes.setParentid(parentID);

                Response resp = insertResourceRecord(subRes, fix);
                // A non-zero result, such as 5103003 for a child type with no ResourceBase,
                // becomes a ResourceException with code 5100003, so registerResource's catch rolls
                // back the whole registration.
                if (null == resp || resp.getResult() != 0)
                {
                    throw new ResourceException(response.getErrMsg(),
                            5100003);
                }
            }

        }
        
        LOGGER.debug("End to register sub Resource, resourceName = {}, " 
                +  "resourceType = {}", new Object[]{resource.getName(), resource.getType()});
    }
    
    /**
     * Static shortcut that puts the code first in the helper's argument order; code 0 is used
     * throughout to mark success.
     */
    private static void setErrorMsg(Response res, int errCode)
    {
        ErrorMsgHelper.setErrorMsg(errCode, res);
    }
    
    /**
     * Only the user ID is required; the user role is never checked here.
     */
    private boolean checkUserInfo(Request req, Response res)
    {              
        if (StringHelper.isNullOrEmpty(req.getUserID()))
       {
           LOGGER.error("UserID null or empty, userID is {}", new Object[]{req.getUserID(), req.getUserRole()});
           setErrorMsg(res, 5100001);
           return false;
       }
        
        return true;
    }

    /**
     * Each map entry pairs a package name with its set of sub-file paths. Each path becomes a
     * "SubFilePath" attribute on a Software resource, and Software.registerSubFile returns the IDs
     * it created. On the first failure, rollback undoes the earlier entries and the result is -1;
     * otherwise it is 0.
     */
    public BatchRegisterResResponse batchregisterResource(BatchRegisterResRequest request)
    {
        BatchRegisterResResponse response = new BatchRegisterResResponse();

        if (null == request)
        {
            LOGGER.error("BatchRegisterResRequest request is null");
            setErrorMsg(response, 5100001);
            return response;
        }
        
        if (!checkUserInfo(request, response))
        {
            return response;
        }
        
        List<ResourceAttribute> attributes = null;
        ResourceAttribute attribute = null;
        
        List<String> resourceIDs = new ArrayList<String>();
        Map<String, Set<String>> alreadyRegister = new HashMap<String, Set<String>>();
        
        Map<String, Set<String>> subfiles = request.getResources();
        Software softOpr = new Software();
        Resource resource = null;
        
        // key is the resource name, value is the set of sub file paths
        for(Map.Entry<String, Set<String>> entry : subfiles.entrySet())
        {
            // The key serves as both name and ID, so the attribute rows refer to the package by
            // its name.
            resource = new Resource(entry.getKey(), "Software", entry.getKey(), "");
            resource.setUserID(request.getUserID());
            
            attributes = new ArrayList<ResourceAttribute>();
            for (String id : entry.getValue())
            {
                attribute = new ResourceAttribute();
                attribute.setName("SubFilePath");
                attribute.setValue(id);
                attributes.add(attribute);
            }

            // An entry with no paths registers nothing and is not recorded for rollback.
            if (attributes.isEmpty())
            {
                continue;
            }
            
            resource.setAttributes(attributes);

            try
            {
                resourceIDs.addAll(softOpr.registerSubFile(resource));
            }
            catch (ResourceException e)
            {
                LOGGER.error("Register subfile failed, try to rollback", e);
                rollback(alreadyRegister, resourceIDs);
                response.setResult(-1);
                return response;
            }
            // An entry is recorded only after its call succeeds, so rollback covers earlier
            // entries and not the one that failed.
            alreadyRegister.put(entry.getKey(), entry.getValue());
        }
 
        response.setResult(0);
        return response;
    }
 
    /**
     * Undoes in two phases: it first deletes the "SubFilePath" attribute rows for each recorded
     * entry, then for each collected ID deletes the software record and removes the package
     * through IPackage. The first failure logs and stops, leaving the rest in place.
     */
    private void rollback(Map<String, Set<String>> alreadyRegister, List<String> resourceIDs)
    {
        LOGGER.info("Try to rollback in importPackageTask, alreadyRegister:{}", new Object[]{alreadyRegister});
        
        // An empty map means no entry succeeded, so no IDs were collected either and there is
        // nothing to undo.
        if (alreadyRegister.entrySet().isEmpty())
        {
            LOGGER.debug("No need to rollback in importPackageTask");
            return;
        }
        
        IPackage softPk = null;
        SoftwareDaoImpl resourceDaoLocal = (SoftwareDaoImpl)
                DaoFactory.getDaoObject(SoftwareDaoImpl.class);
        
        for(Map.Entry<String, Set<String>> entry : alreadyRegister.entrySet())
        {
            for (String path : entry.getValue())
            {
                if (!deleteSubFilesDBInfo(entry.getKey(), path))
                {
                    LOGGER.warn("Rollback failed, some subfile may not be delete");
                    return;
                }
            }
        }
        
        for (String id : resourceIDs)
        {
            try
            {
                resourceDaoLocal.delete(id);
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("Rollback failed, db error, delete id:{}", id);
                return;
            }

            try
            {
                // The proxy is looked up for each ID; a failure to look it up or to remove a
                // package ends the rollback like a database error.
                softPk = (IPackage) ServiceProxyFactory.lookup(IPackage.class);
                softPk.removeSoftwarePackage(id);
            }
            catch (Exception e)
            {
                LOGGER.error("Remove subfile in installing error, subfileID:" + id, e);
                return;
            }
        }
        
        LOGGER.info("Finish rollback in importPackageTask");
    }

    /**
     * Deletes the single attribute row matching the resource ID, "SubFilePath" and the path, and
     * returns false on a database error so rollback can stop.
     */
    private boolean deleteSubFilesDBInfo(String resourceID, String subfilePath)
    {
        SoftwareAttributeDaoImpl resourceAttributeDao =
                (SoftwareAttributeDaoImpl) DaoFactory
                        .getDaoObject(SoftwareAttributeDaoImpl.class);
        
        try
        {
            resourceAttributeDao.delete(resourceID, "SubFilePath", subfilePath);
            return true;
        }
        catch (DBOperatorException e)
        {
            LOGGER.warn("Rollback attribute failed when delete subfile:" + subfilePath, e);
            return false;
        }
    }

    /**
     * Returns the value of the first attribute whose name equals key, skipping null entries. A
     * null list, a null key or no match gives null. Example: [{OSType, Linux}, {Version, 1.0}]
     * with key "Version" gives "1.0".
     */
    private String getAttributeValue(List<ResourceAttribute> resourceAttribute, String key)
    {
        if (null == resourceAttribute || null == key)
        {
            return null;
        }
        
        for (ResourceAttribute attr : resourceAttribute)
        {
            if (attr != null && key.equals(attr.getName()))
            {
               return attr.getValue();                
            }
        }
        return null;
    }
    
    /**
     * Each call creates a new ResourceValidTread with the given name and starts it, then returns
     * without waiting for it.
     */
    public void startResourceValid(String threadName)
    {        
        ResourceValidTread valid = new ResourceValidTread(threadName);
        
        valid.start();
        
        return;
    }
    
    /**
     * 一个租户和用户的清理接口
     * @param request request
     * @return RemoveUserResponse
     */
    public RemoveUserResponse removeUser(RemoveUserRequest request)
    {
        // Cleans up in two stages: the software DAO's removeUser runs first, and only when it
        // returns result 0 is the ISO inner service called, whose response replaces the first one.
        // A null request returns null instead of an error response.
        LOGGER.debug("removeUser start, request={}", request);

        if (request == null)
        {
            LOGGER.error("removeUser error, request is null.");
            return null;
        }

        RemoveUserResponse response = this.resourceDao.removeUser(request);

        IISOInnerService isoInnerService = null;

        // The ISO service is created even when the first stage has failed. A StackException here
        // gives result 5100003, using a new response if the DAO returned none.
        try
        {
            isoInnerService =
                    InternalServiceFactory.newService(IISOInnerService.class);
        }
        catch (StackException e)
        {
            LOGGER.error("IISOInnerService() StackException is e", e);
            if (response == null)
            {
                response = new RemoveUserResponse();
            }
            response.setResult(5100003);
            return response;
        }

        if (response != null && response.getResult() == 0)
        {
            response = isoInnerService.removeUser(request);
        }
        else
        {
            return response;
        }

        LOGGER.debug("removeUser end, response={}", response);

        return response;
    }

    /**
     * Delegates to Software.checkPackageCount with the register type and org ID. A
     * ResourceException passes its code and parameters into the response; otherwise the result is
     * 0.
     */
    public CheckPackageResponse checkPackageCount(CheckPackageRequest request)
    {
        LOGGER.debug("checkPackageCount, request={}", request);
        CheckPackageResponse response = new CheckPackageResponse();

        if (request == null)
        {
            LOGGER.error("checkPackageCount error, Request is null");
            setErrorMsg(response, 5100004);
            return response;
        }

        try
        {
            new Software().checkPackageCount(request.getRegisterType(), request.getOrgID());
        }
        catch (ResourceException e)
        {
            LOGGER.error("checkPackageCount error, ResourceException is", e);
            ErrorMsgHelper.setErrorMsg(e.getErrorCode(), response, e.getParams());
            return response;
        }

        setErrorMsg(response, 0);
        LOGGER.debug("checkPackageCount, response={}", response);

        return response;
    }
}
