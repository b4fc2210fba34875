/*
 * Provides the shared persistence operations for software resources: register, delete, status and
 * field updates, queries and attribute lookup. Each delegates to a software DAO or a software
 * attribute DAO and wraps DB failures as ResourceException with code 5100003. The update path runs
 * isDuplicateRegister inside a lock on the class object before writing; isDuplicateRegister builds
 * an org-scoped query that goes through describeResourceInOrg. describe runs a paged select, then
 * passes each VmTemplate-typed row to the manager that ResourceFactory returns for that type.
 * ResourceFactory also returns Software for some types, and such subclasses can use the protected
 * DAO field and the attribute helpers.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.software.business.model.ResourceException;
import com.misator.ame.software.repository.SoftwareAttributeDaoImpl;
import com.misator.ame.software.repository.SoftwareDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.resource.define.PageList;

/**
 * 说明 资源基类
 */

public class ResourceBase {
    /**
     * DAO for resource rows, obtained from DataAccess when the instance is built; it is protected
     * so subclasses work on the same table through it.
     */
    protected final SoftwareDaoImpl RESOURCE_OPERATOR = DataAccess.createSoftware();
    
    /**
     * 日志
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ResourceBase.class);

    /**
     * DAO for attribute rows; in this class only update writes through it.
     */
    private final SoftwareAttributeDaoImpl ATTR_OPERATOR = DataAccess.createSoftwareAttribute();


    /**
     * 注册资源
     * 
     * @param resource 资源
     * @param fix fix
     * @throws ResourceException ResourceException
     */
    public void register(Resource resource, boolean fix) throws ResourceException {
        // A null resource is logged and skipped rather than rejected, so the caller gets no
        // exception when nothing is inserted.
        if (resource == null) {
            LOGGER.warn("resource is null, no need to register");
            return;
        }
        try {
            RESOURCE_OPERATOR.insert(resource);
        } catch (DBOperatorException e) {
            // Every DB wrapper in this class maps DBOperatorException to the same code 5100003,
            // keeping the cause.
            throw new ResourceException(e, 5100003);
        }

    };

    

    /**
     * 删除资源
     * 
     * @param resourceId 资源id
     * @throws ResourceException ResourceException
     */
    public void delete(String resourceId) throws ResourceException {

        // A null or empty id returns silently, without the warning the status updates log.
        if (StringHelper.isNullOrEmpty(resourceId)) {
            return;
        }
        try {
            RESOURCE_OPERATOR.delete(resourceId);
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
    }

    /**
     * 更新资源状态
     * 
     * @param resourceId 资源id
     * @param status 状态
     * @throws ResourceException ResourceException
     */
    public void updateResouceStatus(String resourceId, String status) throws ResourceException {
        if (StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.warn("resourceId is null, no need to updateResouceStatus");
            return;
        }
        // Only the filestatus column is written. status itself is not checked, so a null status
        // goes into the map as is.
        Map<String, String> proMap = new HashMap<String, String>();
        proMap.put("filestatus", status);
        try {
            RESOURCE_OPERATOR.update(proMap, resourceId);
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
    }
    
    /**
     * @param resourceId resourceId
     * @param status status
     * @throws ResourceException ResourceException
     */
    public void updateResouceAllStatus(String resourceId, String status) throws ResourceException {
        if (StringHelper.isNullOrEmpty(resourceId)) {
            LOGGER.warn("resourceId is null, no need to updateResouceAllStatus");
            return;
        }
        // Unlike updateResouceStatus, an empty status is refused here. The column written is
        // softwarestatus, a separate column from filestatus; ResourceValidTread sets both, often
        // on different rows.
        if (StringHelper.isNullOrEmpty(status)) {
            LOGGER.warn("status is null, no need to updateResouceAllStatus");
            return;
        }
        Map<String, String> proMap = new HashMap<String, String>();
        proMap.put("softwarestatus", status);
        try {
            RESOURCE_OPERATOR.update(proMap, resourceId);
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
    }

    /**
     * @param resource
     *            Resource
     * @throws ResourceException
     *             ResourceException
     */
    public void update(Resource resource) throws ResourceException {
        if (resource == null) {
            return;
        }

        // Only non-null name and description enter the map, so a null field leaves the stored
        // value unchanged; attributes are written separately below.
        Map<String, String> resMap = new HashMap<String, String>();
        if (resource.getName() != null) {
            resMap.put("softwarename", resource.getName());
        }
        if (resource.getDescription() != null) {
            resMap.put("description", resource.getDescription());
        }
        try {
            // 加锁判断同一个组织下是否存在同名的资源
            synchronized (ResourceBase.class) {
                // 同一个组织下的同一类型的资源名称不能相同
                if (isDuplicateRegister(resource)) {
                    // Thrown inside the lock, so the row update below is skipped; code 5103002
                    // separates this case from DB failures.
                    throw new ResourceException(
                            "Resource duplicate registered, resourceName = " + resource.getName(),
                            5103002);
                }
                // The check and this write share one lock on ResourceBase.class, so two updates
                // through this class in the same JVM cannot both pass the check before either
                // writes.
                RESOURCE_OPERATOR.update(resMap, resource.getId());
            }
            // The attribute write runs after the lock is released and is not covered by the
            // duplicate check.
            ATTR_OPERATOR.update(resource.getAttributes(), resource.getId());
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
    }

    /**
     * @param req
     *            DescribeResourcesRequest
     * @param fuzzy
     *            fuzzy
     * @return PageList<Resource>
     */
    public PageList<Resource> describe(DescribeResourcesRequest req, boolean fuzzy) {
        // fuzzy is passed straight to the DAO; a null or empty page is returned unchanged without
        // the template pass.
        PageList<Resource> pResources = RESOURCE_OPERATOR.select(req, fuzzy);

        if (pResources == null || pResources.isEmpty()) {
            return pResources;
        }

        // One manager serves every matching row. ResourceFactory has no VmTemplate branch, so this
        // is a plain ResourceBase.
        ResourceBase base = ResourceFactory.createResource("VmTemplate");

        // Rows are changed in place, so the returned page carries whatever synchronizeResourceInfo
        // set on them.
        for (Resource resource : pResources) {
            if ("VmTemplate".equals(resource.getType())) {
                base.synchronizeResourceInfo(resource);
            }
        }

        return pResources;
    }

    /**
     * @param resource resource
     * @return boolean
     * @throws ResourceException
     *             ResourceException
     */
    public boolean isDuplicateRegister(Resource resource) throws ResourceException {
        // Without a name or a type, nothing is queried and false is returned, so such resources
        // are never counted as duplicates.
        if ((resource == null) || StringHelper.isNullOrEmpty(resource.getName())) {
            return false;
        }
        if (StringHelper.isNullOrEmpty(resource.getType())) {
            return false;
        }

        List<Resource> resources = null;
        // The query is limited to the resource's user, its exact name and a one-element type list.
        DescribeResourcesRequest dreq = new DescribeResourcesRequest(resource.getUserID(), null);
        dreq.setResourceName(resource.getName());
        List<String> types = new ArrayList<String>();
        types.add(resource.getType());
        dreq.setResourceTypes(types);
        List<ResourceAttribute> attrList = resource.getAttributes();
        if (attrList != null && !attrList.isEmpty()) {
            // Each attribute named orgid replaces the org filter, so with several such attributes
            // the last one wins; with none, setOrgIds is never called.
            for (ResourceAttribute attr : attrList) {
                if (attr != null && "orgid".equals(attr.getName())) {
                    List<String> orgIds = new ArrayList<String>();
                    orgIds.add(attr.getValue());
                    dreq.setOrgIds(orgIds);
                }
            }
        }
        try {
            resources = describeResourceInOrg(dreq);
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
        // True as soon as the org-scoped query returns one or more rows.
        return resources != null && !resources.isEmpty();
    }

    /**
     * @param request
     *            DescribeResourcesRequest
     * @return List<Resource>
     */
    public List<Resource> describeResourceInOrg(DescribeResourcesRequest request) {
        return RESOURCE_OPERATOR.selectResourceInOrg(request);
    }

    /**
     * @param resourceID
     *            resourceID
     * @return List<Resource> 返回结果
     * @throws ResourceException
     *             ResourceException
     */
    public List<Resource> select(String resourceID) throws ResourceException {
        List<Resource> resources = null;
        // Only null is rejected; an empty id still goes to the DAO.
        if (resourceID == null) {
            LOGGER.warn("resource is null, no need to register");
            return null;
        }
        try {
            resources = RESOURCE_OPERATOR.select(resourceID);
        } catch (DBOperatorException e) {
            throw new ResourceException(e, 5100003);
        }
        return resources;
    }

    /**
     * @param resource
     *            resource
     */
    public void synchronizeResourceInfo(Resource resource) {

    }

    /**
     * @param resource
     *            Resource
     * @param attrName
     *            String
     * @return String
     */
    protected String getAttribute(Resource resource, String attrName) {
        // A null resource, a null or empty attribute list, or an empty name all give null, the
        // same as no match.
        if (resource == null || StringHelper.isNullOrEmpty(resource.getAttributes())
                || StringHelper.isNullOrEmpty(attrName)) {
            return null;
        }

        for (ResourceAttribute attr : resource.getAttributes()) {
            // Returns the value of the first attribute with this name; null entries are skipped.
            if (attr != null && attrName.equals(attr.getName())) {
                return attr.getValue();
            }
        }

        return null;
    }



    /**
     * @param resource
     *            Resource
     * @param attrName
     *            String
     * @param value
     *            String
     */
    protected void setAttribute(Resource resource, String attrName, String value) {
        // Every attribute with the name gets the value, not just the first one. When none matches,
        // no attribute is added.
        for (ResourceAttribute attr : resource.getAttributes()) {
            if (attr != null) {
                if (attrName.equals(attr.getName())) {
                    attr.setValue(value);
                }
            }
        }
    }
}
