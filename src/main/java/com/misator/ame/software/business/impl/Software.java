/*
 * Registers, repairs, updates and deletes software packages and their sub-files, pairing each
 * stored resource record with a package created or removed through an IPackage (PackageImpl) on
 * the installing side. New registrations pass quota checks on total count, count per register type
 * or organisation, and total size, then create the main package, then one child resource per
 * SubFilePath attribute, then the record via the base class. Each package id created during an
 * operation is appended to the instance field resourceids, and clearFiles removes those packages
 * when a later step fails, so resourceids must be reset before registering starts. register and
 * update serialize on the Software class lock, while repairs serialize on a per-instance lock.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.business.impl.DBHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.response.RegisterSoftwarePackageResponse;
import com.misator.ame.installing.itfc.response.RemoveSoftwarePackageResponse;
import com.misator.ame.installing.software.PackageImpl;
import com.misator.ame.software.business.model.ResourceException;
import com.misator.ame.software.repository.SoftwareAttributeDaoImpl;
import com.misator.ame.software.repository.SoftwareDaoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.access.operator.UpdateOperator;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.resource.define.PageList;

public class Software extends ResourceBase
{
    private final AppLogger LOGGER = AppLogger.getInstance(Software.class);
    
    /**
     * Attribute name whose values are sub-file paths; each such attribute becomes a child Software
     * resource of the parent.
     */
    private final String SUB_FILE_PATH = "SubFilePath";
    
    /**
     * Attribute name carrying the full path of a child to remove during update; getDelSubResources
     * adds these, updateSubFiles acts on them, and update strips them before persisting.
     */
    private final String DEL_SUB_FILE_PATH = "DelSubFilePath";
    
    /**
     * Attribute name whose value is a '/'-separated list of sub-file base names to delete;
     * getDelSubResources consumes it and removes it from the attribute list.
     */
    private final String DEL_SUBFILE_NAMES = "DelSubFiles";
    
    /**
     * Attribute holding the incoming package size as a decimal integer, compared by
     * checkPackageSize against the configured total.
     */
    private final String PACKAGE_SIZE = "PackageSize";
    
    /**
     * Removes a single attribute row of a software id by its value; delSubResources passes the
     * child's path as the value.
     */
    private final String DEL_ATTR_SUBFILE_PATH = "delete from software_attribute where softwareid = ? and value = ?";
    
    /**
     * Applied twice to scale the configured total size setting, so a setting of N allows N * 1024
     * * 1024.
     */
    private final int STORAGE_BASE = 1024;
    
    private final int QUERY_SIGNAL_SOFTWARE = 1;
    
    /**
     * Attribute name used by the quota checks to tell system-wide packages from
     * organisation-scoped ones.
     */
    public static final String REGISTER_TYPE = "registertype";
    
    public static final String ORG_ID = "orgid";

    /**
     * Register type values as used in checkPackageCountByType: "0" counts against the system-wide
     * quota, "1" is written as the filter for organisation-scoped packages.
     */
    private static final String SYSTEM_TYPE = "0";
    private static final String ORG_TYPE = "1";

    /**
     * An instance field, so it serializes repairs only among callers that share the same Software
     * object.
     */
    private final Object FIX_LOCK_OBJECT = new Object();

    /**
     * Repairs a resource whose stored record is Abnormal: finds records by name and type (Script
     * when the incoming type is Script, otherwise Software), takes the first, re-registers the
     * package and sub-files against it, then marks the old and new ids Normal. No match throws
     * 5103001, a null first element throws 5100003, and a record not in Abnormal state throws
     * 5103011 before any package work starts.
     */
    private void fixSoftware(Resource resource) throws ResourceException {
        checkPackageSize(resource);

        // Resets the list of package ids created in this call so clearFiles removes only packages
        // from this repair.
        resourceids = new ArrayList<String>();
        Resource oldResource = null;

        synchronized (FIX_LOCK_OBJECT) {
            List<Resource> resources = null;
            String resourceType = "Software";
            if ("Script".equals(resource.getType())){
                resourceType = "Script";
            }
            
            try {
                resources = RESOURCE_OPERATOR.select(resource.getName(),
                        resourceType, null, true, null, true);
            } catch (DBOperatorException e) {
                LOGGER.error(
                        "RESOURCE_OPERATOR.select exception, resoure:"
                                + resource, e);
                throw new ResourceException(
                        e,
                        5100003);
            }

            if (StringHelper.isNullOrEmpty(resources)) {
                LOGGER.error(
                        "Can not find resouce for fix software:resources:{} is empty",
                        resources);
                throw new ResourceException(
                        "Can not find resouce for fix software",
                        5103001);
            }

            oldResource = resources.get(0);
            if (null == oldResource) {
                LOGGER.error("Can not find resouce for fix software:"
                        + "oldResource is null from resources.get(0)");
                throw new ResourceException(
                        "Can not find resouce for fix software",
                        5100003);
            }

            // Checked through getResourceStatus, whereas registerSoftwarePackage decides on reuse
            // through getStatus.
            if (!"Abnormal".equals(oldResource.getResourceStatus())) {
                LOGGER.warn(
                        "The resource which need to fix is normal status:{}",
                        oldResource);
                throw new ResourceException(
                        "The resource which need to fix is normal",
                        5103011);
            }

            // registerSoftwarePackage replaces the resource id with a package id, which is either
            // the old record's id when its status is Normal or a new one from the installing side,
            // and adds it to resourceids. analyseResourceAttrs then revives or re-registers each
            // sub-file child under that id, so the order matters.
            registerSoftwarePackage(resource, oldResource);
            analyseResourceAttrs(resource, oldResource);
            try {
                // The size quota is checked again after the packages exist; if it now fails,
                // clearFiles removes every package recorded during this call before the exception
                // is rethrown.
                checkPackageSize(resource);

                // After re-registration the old record id and the new package id can differ, so
                // both are set to Normal.
                super.updateResouceStatus(oldResource.getId(), "Normal");
                super.updateResouceAllStatus(resource.getId(), "Normal");
            } catch (ResourceException e) {
                LOGGER.error("fix software failed", e);
                clearFiles();
                throw e;
            } catch (DBOperatorException e) {
                LOGGER.error("DB occured when fix software", e);
                clearFiles();
                throw new ResourceException(
                        e,
                        5100003);
            }
        }
    }
    
    /**
     * With fix true this delegates to fixSoftware. Otherwise it checks quotas, creates the main
     * package and sub-file children outside the lock, then under the class lock rejects duplicates
     * (5103002), repeats the count check and stores the record through the base class. Any
     * ResourceException or DB error in the locked part removes all packages in resourceids; DB
     * errors become 5100003. A null resource is only logged.
     */
    @Override
    public void register(Resource resource, boolean fix) throws ResourceException
    {
        if (resource == null)
        {
            LOGGER.warn("resource is null, no need to register");
            return;
        }
        
        if (fix) {
            fixSoftware(resource);
            return;
        }

        // Running the count check before any package work makes an over-quota request fail without
        // creating files.
        checkPackageCount(getAttribute(resource, REGISTER_TYPE), getAttribute(resource, ORG_ID));
        
        resourceids = new ArrayList<String>();
        
        // A null old resource makes registerSoftwarePackage ask the installing side for a
        // brand-new package with no prior package id.
        Resource oldResource = null;
        
        registerSoftwarePackage(resource, oldResource);
        analyseResourceAttrs(resource, oldResource);
        
        // The class-level lock is shared with update across all Software instances. The count
        // check and the insert are repeated here because the first check ran outside the lock.
        synchronized (Software.class)
        {
            try
            {
                if (isDuplicateRegister(resource))
                {
                    throw new ResourceException("Software duplicate registered",
                        5103002);
                }
                // Runs again inside the lock, because another caller may have registered a package
                // since the check made before the packages were created.
                checkPackageCount(getAttribute(resource, REGISTER_TYPE), getAttribute(resource, ORG_ID));
                super.register(resource, fix);
            }
            catch (ResourceException e)
            {
                LOGGER.error("Register software failed", e);
                clearFiles();
                throw e;
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("DB occured when Register software", e);
                clearFiles();
                throw new ResourceException(e,
                    5100003);
            }
        }
    }

    /**
     * Checks the total count first, then the per-type count; either check throws a
     * ResourceException when its limit is reached.
     */
    public void checkPackageCount(String registerType, String orgID) throws ResourceException {
        LOGGER.debug("checkPackageCount start, registerType={}, orgID={}",
                    registerType, orgID);
        checkPackageTotalCount();
        checkPackageCountByType(registerType, orgID);
        LOGGER.debug("checkPackageCount end");
    }

    /**
     * Counts the packages already in the same scope as the new one. For type "0" it filters on
     * registertype=0; for any other non-empty type it turns on setFilterSystem and filters on the
     * given orgid with registertype=1. An empty register type skips the check. It rejects when the
     * record amount is at least upload_file_limit_by_type, falling back to 100 when that property
     * cannot be read.
     */
    private void checkPackageCountByType(String registerType, String orgID) throws ResourceException {
        LOGGER.debug("checkPackageCountByType start, registerType={}, orgID={}",
                    registerType, orgID);
        if (StringUtils.isEmpty(registerType)) {
            LOGGER.debug("checkPackageCount end, registerType is null or empty.");
            return;
        }

        DescribeResourcesRequest desSoftwareRequest = new DescribeResourcesRequest(null, null);
        PageRequestInfo pageInfo = new PageRequestInfo();
        // Only the record amount of the result is read below; the rows on this page are never
        // used.
        pageInfo.setPageNum(0);
        pageInfo.setPageRecordsNum(10);
        desSoftwareRequest.setPageInfo(pageInfo);

        List<ResourceAttribute> attrReq = new ArrayList<ResourceAttribute>();

        if (SYSTEM_TYPE.equals(registerType)) {
            addResourceAttr(attrReq, REGISTER_TYPE, "String", SYSTEM_TYPE);
        } else {
            desSoftwareRequest.setFilterSystem(true);
            addResourceAttr(attrReq, ORG_ID, "String", orgID);
            addResourceAttr(attrReq, REGISTER_TYPE, "String", ORG_TYPE);
        }

        desSoftwareRequest.setAttributes(attrReq);

        PageList<Resource> pResources = RESOURCE_OPERATOR.select(desSoftwareRequest, true);
        if (pResources == null)
        {
            LOGGER.error("checkPackageCountByType error, response is null.");
            throw new ResourceException("checkPackageCountByType error, response is null.",
                                                 5100003);
        }

        int limitCount = 0;
        try {
            limitCount = AppProperties.getAsInt("upload_file_limit_by_type");
        } catch (Exception e) {
            LOGGER.warn("checkPackageCountByType error, Exception is", e);
            limitCount = 100;
        }
        LOGGER.debug("checkPackageCountByType, limitCount={}", limitCount);
        // The comparison uses >=, so the limit is the largest allowed count: with a limit of 100,
        // 99 existing records pass and the 101st registration is refused.
        if (pResources.getRecordAmount() >= limitCount) {
            LOGGER.error("checkPackageCountByType error, pResources.getRecordAmount()={}",
                                 pResources.getRecordAmount());
            // Both branches give the same message but different codes (5103008 versus 5103088);
            // 5103008 is also the code for the total-count limit.
            if (SYSTEM_TYPE.equals(registerType)) { // 系统软件达到限制
                throw new ResourceException("Upload software package has reach limit",
                        5103008);
            } else { // 普通用户达到限制
                throw new ResourceException("Upload software package has reach limit",
                        5103088);
            }
        }
        LOGGER.debug("checkPackageCountByType end");
    }

    /**
     * Counts every Software resource and rejects with 5103008 when the count is at least
     * upload_file_limit, falling back to 10000 when that property cannot be read. For example,
     * with the default, 9999 existing packages pass and 10000 fail.
     */
    private void checkPackageTotalCount() throws ResourceException {
        LOGGER.debug("checkPackageTotalCount start");
        int number = 0;
        int count = 0;
        try {
            count = AppProperties.getAsInt("upload_file_limit");
        } catch (Exception e) {
            LOGGER.warn("checkPackageTotalCount error, Exception is", e);
            count = 10000;
        }

        try {
            number = RESOURCE_OPERATOR.count("Software", null, null);
        } catch (DBOperatorException e) {
            LOGGER.error("checkPackageTotalCount error, DBOperatorException is", e);
            throw new ResourceException(e,
                    5100003);
        }

        LOGGER.info("checkPackageTotalCount start, count={}", count);
        if (number >= count) {
            throw new ResourceException("Upload software package has reach limit",
                5103008);
        }
        LOGGER.debug("checkPackageTotalCount start");
    }

    /**
     * Appends a String filter attribute; a null or empty value becomes "", so a missing orgid
     * still adds a filter on the empty value. A null list is left alone and nothing is added.
     */
    private static void addResourceAttr(
                                               List<ResourceAttribute> attributeList,
                                               String attributeName,
                                               String attributeType,
                                               String attributeValue)
    {
        if (null == attributeList)
        {
            return;
        }
        if (StringUtils.isEmpty(attributeValue)) {
            attributeValue = "";
        }
        ResourceAttribute resourceAttribute = new ResourceAttribute();
        resourceAttribute.setName(attributeName);
        resourceAttribute.setType(attributeType);
        resourceAttribute.setValue(attributeValue);
        attributeList.add(resourceAttribute);
    }

    @Override
    public void delete(String resourceId) throws ResourceException
    {
        // An empty id is only logged, and no resources found means nothing is deleted; neither
        // case throws.
        if (StringHelper.isNullOrEmpty(resourceId))
        {
            LOGGER.error("resource id is null or enmpty");
            return;
        }
        
        // get all Software resource by subResourceId
        List<Resource> resources = RESOURCE_OPERATOR.select(resourceId);
        
        if (resources != null && !resources.isEmpty())
        {
            IPackage softPk = null;
            
            try
            {
                // One PackageImpl serves every removal in the loop; failing to create it throws
                // 5100003 before anything is removed.
                softPk = new PackageImpl();
            }
            catch (Exception e)
            {
                throw new ResourceException(e,
                    5100003);
            }
            
            for (Resource rs : resources)
            {
                LOGGER.debug("Start to call removeSoftwarePackage, softwareID = {}", rs.getId());
                // Each record id is used as the package id. A removal failure throws out of the
                // loop, so super.delete is skipped and packages removed before the failure stay
                // removed.
                removeSoftwarePackage(softPk, rs.getId());
                LOGGER.debug("Calling removeSoftwarePackage return, softwareID = {}", rs.getId());
            }
            
            super.delete(resourceId);
        }
    }
    
    public List<String> registerSubResources(String resourceId, String userID,
            Set<String> subFiles) throws ResourceException
    {
        // Builds a carrier resource that uses the parent id as both id and name, holding one
        // SubFilePath attribute per path; the Set means each path is added once. An empty set
        // returns an empty list without touching storage.
        Resource resource = new Resource(resourceId, "Software",
                resourceId, "");
        resource.setUserID(userID);

        List<ResourceAttribute> attributes = new ArrayList<ResourceAttribute>();
        ResourceAttribute attribute = null;

        for (String id : subFiles)
        {
            attribute = new ResourceAttribute();
            attribute.setName(SUB_FILE_PATH);
            attribute.setValue(id);
            attributes.add(attribute);
        }

        if (attributes.isEmpty())
        {
            return new ArrayList<String>();
        }

        resource.setAttributes(attributes);

        LOGGER.debug("registerSubFiles(): end");

        return registerSubFile(resource);
    }
    
    /**
     * Under the same class lock as register, update runs in a fixed order. It checks quota when
     * the scope changes, converts DelSubFiles names into DelSubFilePath attributes, and applies
     * sub-file deletions and additions. Last, it strips both path attribute kinds so the base
     * update persists only the remaining attributes. getDelSubResources must run before
     * updateSubFiles, because the DelSubFilePath entries it adds are what updateSubFiles deletes.
     */
    @Override
    public void update(Resource resource) throws ResourceException
    {
        if (resource == null)
        {
            return;
        }
        
        LOGGER.info("update(ResourceTableBean resource)  resource info: {}", resource);
        
        List<ResourceAttribute> attrs = resource.getAttributes();
        
        synchronized (Software.class)
        {
            checkPackageCountForUpdate(resource);
            getDelSubResources(resource);
            // 此处更新软件依赖的子文件信息
            updateSubFiles(resource);
            
            // delete subfile paths
            if (!StringHelper.isNullOrEmpty(attrs))
            {
                // Removing an element shifts later ones left, so i and size step back to reread
                // the same index. For [A, SubFilePath, B], removal at index 1 brings B to index 1,
                // which is then read next.
                int size = attrs.size();
                
                for (int i = 0; i < size; i++)
                {
                    ResourceAttribute attr = attrs.get(i);
                    
                    if (SUB_FILE_PATH.equals(attr.getName()) || DEL_SUB_FILE_PATH.equals(attr.getName()))
                    {
                        attrs.remove(attr);
                        i--;
                        size--;
                    }
                }
            }
            super.update(resource);
        }
    }

    /**
     * @description: 检查更新的资源的类型
     */
    private void checkPackageCountForUpdate(Resource resource) throws ResourceException {
        // Loads the stored record (missing throws 5103001) and reruns the per-type count only when
        // the scope may have changed. That happens when a new register type differs from the
        // stored one, or a new orgid differs from the stored orgid. It also happens when the orgid
        // is empty and the stored register type is non-empty, or when the empty orgid does not
        // equal the stored register type. For example, a new registertype "1" over a stored "0"
        // triggers a check with the new orgid.
        LOGGER.debug("checkPackageCountForUpdate start");
        if (resource == null) {
            return;
        }

        List< Resource > resourceOldList = RESOURCE_OPERATOR.select(resource.getId());
        if ((resourceOldList == null) || resourceOldList.isEmpty()) {
            LOGGER.error("checkPackageCountForUpdate error, Resource is not exist");
            throw new ResourceException("Resource is not exist.",
                    5103001);
        }

        Resource resourceOld = resourceOldList.get(0);

        String registerType = getAttribute(resource, REGISTER_TYPE);
        String orgID = getAttribute(resource, ORG_ID);
        if (!StringUtils.isEmpty(registerType) && !registerType.equals(getAttribute(resourceOld, REGISTER_TYPE))) {
            LOGGER.debug("checkPackageCountForUpdate, registerType changed, registerType={}, orgID={}, resourceOld={}",
                    registerType, orgID, resourceOld);
            checkPackageCountByType(registerType, orgID);
        } else if (!StringUtils.isEmpty(orgID) && !orgID.equals(getAttribute(resourceOld, ORG_ID))) {
            LOGGER.debug("checkPackageCountForUpdate, orgID changed, registerType={}, orgID={}, resourceOld={}",
                    registerType, orgID, resourceOld);
            checkPackageCountByType(registerType, orgID);
        } else if (StringUtils.isEmpty(orgID) && !StringUtils.isEmpty(getAttribute(resourceOld, REGISTER_TYPE))) {
            LOGGER.debug("checkPackageCountForUpdate, orgID changed, registerType={}, orgID={}, resourceOld={}",
                    registerType, orgID, resourceOld);
            checkPackageCountByType(registerType, orgID);
        } else if (StringUtils.isEmpty(orgID) && !StringUtils.equals(orgID, getAttribute(resourceOld, REGISTER_TYPE))) {
            LOGGER.debug("checkPackageCountForUpdate, orgID changed, registerType={}, orgID={}, resourceOld={}",
                    registerType, orgID, resourceOld);
            checkPackageCountByType(registerType, orgID);
        } else {
            LOGGER.debug("checkPackageCountForUpdate ok.");
        }
        LOGGER.debug("checkPackageCountForUpdate end");
    }

    /**
     * Splits the attributes into SubFilePath values to add (deduplicated by the set) and
     * DelSubFilePath entries to delete. Deletions run first against the current children, and
     * additions are registered afterwards. A null resource throws 5100003. When no children are
     * found the deletions are skipped, but additions still run.
     */
    private void updateSubFiles(Resource resource) throws ResourceException
    {
        if (resource == null)
        {
            LOGGER.error("Resource is null");
            throw new ResourceException("Resource is null",
                5100003);
        }
        
        List<ResourceAttribute> attrs = resource.getAttributes();
        
        Set<String> addSet = new HashSet<String>();
        List<ResourceAttribute> delList = new ArrayList<ResourceAttribute>();
        
        if (!StringHelper.isNullOrEmpty(attrs))
        {
            int size = attrs.size();
            
            for (int i = 0; i < size; i++)
            {
                ResourceAttribute attr = attrs.get(i);
                
                if (SUB_FILE_PATH.equals(attr.getName()) || DEL_SUB_FILE_PATH.equals(attr.getName()))
                {
                    if (SUB_FILE_PATH.equals(attr.getName()))
                    {
                        addSet.add(attr.getValue());
                    }
                    else
                    {
                        delList.add(attr);
                    }
                }
            }
        }
        
        String resourceId = resource.getId();
        List<Resource> subResources = getSubResourceById(resourceId);
        if (subResources != null)
        {
            LOGGER.debug("subResources info: {}", subResources);
            delSubResources(resourceId, delList, subResources);
        }
        
        // register subfiles
        registerSubResources(resource.getId(), resource.getUserID(), addSet);
    }
    
    /**
     * Returns the child list stored under this id in the sub-resource map, or null when the map is
     * null or has no entry for the id.
     */
    private List<Resource> getSubResourceById(String resourceId)
        throws ResourceException
    {
        List<String> parentIDs = new ArrayList<String>(1);
        parentIDs.add(resourceId);
        
        Map<String, List<Resource>> subResMap = null;
        
        try
        {
            subResMap = RESOURCE_OPERATOR.selectSubResource(parentIDs);
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("RESOURCE_OPERATOR.selectSubResource exception, parentIDs:"
                + parentIDs, e);
            throw new ResourceException(e,
                5100003);
        }
        
        LOGGER.debug("subResMap info: {}", subResMap);
        
        if (subResMap != null)
        {
            return subResMap.get(resourceId);
        }
        
        return null;
    }
    
    /**
     * For each deletion entry it removes the attribute row for the path, finds the child whose
     * stored path matches the path's base name, and deletes that child. Any failure throws 5100003
     * and ends the loop, and entries processed before it stay deleted.
     */
    private void delSubResources(String resourceId, List<ResourceAttribute> delList, List<Resource> subResources) throws ResourceException
    {
        for (ResourceAttribute resourceAttribute : delList)
        {
            try
            {
                UpdateOperator update = DBHelper.createUpdateOperator();
                
                update.setSql(DEL_ATTR_SUBFILE_PATH);
                update.addParameter(resourceId);
                update.addParameter(resourceAttribute.getValue());
                LOGGER.debug("sql parameter id = {}, path = {}", resourceId, resourceAttribute.getValue());
                
                update.access();
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("Delete subfile {} failed", resourceAttribute.getValue());
                throw new ResourceException(e,
                    5100003);
            }
            
            Resource subResouce = getSubResourceByPath(resourceAttribute.getValue(), subResources);
            
            if (subResouce == null)
            {
                LOGGER.error("Delete subfile {} failed", resourceAttribute.getValue());
                throw new ResourceException("Delete subfiles failed",
                    5100003);
            }
            
            // Calls this class's delete, so the child's installed package is removed before its
            // record.
            delete(subResouce.getId());
        }
    }
    
    /**
     * Reads the first DelSubFiles attribute, removes it from the list and splits its value on '/'.
     * For each resource returned by select(id) whose path ends in one of those names, it appends a
     * DelSubFilePath attribute carrying the full path. For example, with '/' as the separator, the
     * value "a.sh/b.sh" and a child at /opt/x/a.sh add DelSubFilePath=/opt/x/a.sh. A missing
     * attribute or empty value returns without changes.
     */
    private void getDelSubResources(Resource resource) throws ResourceException
    {
        List<ResourceAttribute> attrs = resource.getAttributes();
        String subFiles = "";
        
        if (StringHelper.isNullOrEmpty(attrs))
        {
            LOGGER.info("getDelSubResources(): attrs is null");
            return;
        }
        
        int size = attrs.size();
        
        for (int i = 0; i < size; i++)
        {
            ResourceAttribute attr = attrs.get(i);
            
            LOGGER.debug("attr.getName():{}", attr.getName());
            if (DEL_SUBFILE_NAMES.equals(attr.getName()))
            {
                subFiles = attr.getValue();
                LOGGER.info("subFiles is {}", subFiles);
                // Breaking right after the removal means the shifted indexes are never read;
                // removing the attribute keeps it from being persisted by super.update.
                attrs.remove(i);
                break;
            }
        }
        
        if (StringHelper.isNullOrEmpty(subFiles))
        {
            LOGGER.info("getDelSubResources(): subFiles is null");
            return;
        }
        
        String[] subFileNames = subFiles.split("/");
        Map<String, String> fileNameMap = new HashMap<String, String>();
        
        for (String name : subFileNames)
        {
            LOGGER.debug("delete file is {}", name);
            fileNameMap.put(name, name);
        }
        
        String path = null;
        String subfileNeedToDel = null;
        ResourceAttribute delAttr = null;
        
        Software software = new Software();
        List<Resource> resources = software.select(resource.getId());
        
        LOGGER.debug("resources info: {}", resources);
        if (resources == null)
        {
            LOGGER.error("subResources is null");
            throw new ResourceException("Resource is null",
                5100003);
        }
        
        for (Resource subRes : resources)
        {
            path = subRes.getPath();
            
            if (path == null || path.isEmpty())
            {
                continue;
            }
            
            // When the path has no separator, lastIndexOf gives -1, so the substring starts at 0
            // and the whole path is used as the lookup key.
            subfileNeedToDel = fileNameMap.get(path.substring(path.lastIndexOf(File.separator) + 1));
            
            if (subfileNeedToDel == null || subfileNeedToDel.isEmpty())
            {
                continue;
            }
            
            LOGGER.info("delete subfile:{}", subfileNeedToDel);
            
            delAttr = new ResourceAttribute(DEL_SUB_FILE_PATH, subRes.getPath(),
                "String");
            resource.getAttributes().add(delAttr);
        }
    }
    
    /**
     * Package ids created by the current operation on this instance. registerSoftwarePackage
     * appends to it, clearFiles removes the listed packages on failure, and register and
     * fixSoftware reset it at the start. It is an instance field, so concurrent operations on one
     * instance share it.
     */
    private List< String > resourceids;
    
    /**
     * registerSubFile
     * 
     * @description:注册子文件接口
     */
    public List< String > registerSubFile(Resource resource) throws ResourceException
    {
        // Inserts all attributes as attribute rows of the resource id, then registers a package
        // and a child record for each SubFilePath attribute. It returns the children's final ids,
        // or an empty list when there are no attributes, and null for a null resource. If a child
        // fails, it deletes all the inserted attribute rows, rolls back the ids gathered so far
        // and throws 5100003.
        if (null != resource)
        {
            if (null == resourceids)
            {
                resourceids = new ArrayList< String >();
            }
            
            Resource rtb = null;
            List< ResourceAttribute > attrs = resource.getAttributes();
            List< String > ids = new ArrayList< String >();
            if (null != attrs)
            {
                SoftwareAttributeDaoImpl attrOperator = DataAccess.createSoftwareAttribute();
                try {
                    attrOperator.insert(attrs, resource.getId());
                } catch (DBOperatorException e) {
                    LOGGER.error("RegisterSubFile to resourceAttribute error, DB error", e);
                    throw new ResourceException(e,
                            5100003);
                }
                
                int count = attrs.size();
                for (int i = 0; i < count; i++)
                {
                    if (SUB_FILE_PATH.equalsIgnoreCase(attrs.get(i).getName()))
                    {
                        // The suffix uses the position in the whole attribute list, so [X,
                        // SubFilePath, SubFilePath] gives -script1 and -script2. This id is
                        // temporary, since registerSoftwarePackage replaces it with the returned
                        // package id.
                        rtb = new Resource(resource.getId() + "-script" + i, "Software", null, "");
                        rtb.setUserID(resource.getUserID());
                        rtb.setParentid(resource.getId());
                        rtb.setPath(attrs.get(i).getValue());
                        rtb.setAttributes(new ArrayList< ResourceAttribute >());
                        
                        try
                        {
                            registerSoftwarePackage(rtb, null);
                            super.register(rtb, false);
                        }
                        catch (ResourceException e)
                        {
                            LOGGER.error("register Sub file failed", e);

                            // If registerSoftwarePackage failed before setting the id, this is
                            // still the temporary -script id; otherwise it is the new package id.
                            if (null != rtb.getId()) {
                                ids.add(rtb.getId());
                            }
                            for (ResourceAttribute attribute : attrs) {
                                attrOperator.delete(resource.getId(), attribute.getName(), attribute.getValue());
                            }

                            rollBack(ids);
                            throw new ResourceException(e,
                                5100003);
                        }
                        ids.add(rtb.getId());
                    }
                }
                
            }
            return ids;
        }
        return null;
    }
    
    /**
     * For each id it deletes the DAO record and then removes the installed package. A failure on
     * one id is logged and the loop goes on with the rest. If PackageImpl cannot be created,
     * nothing is removed.
     */
    private void rollBack(List< String > ids)
    {
        IPackage softPk = null;
        SoftwareDaoImpl resourceDao = (SoftwareDaoImpl) DaoFactory.getDaoObject(SoftwareDaoImpl.class);
        try
        {
            softPk = new PackageImpl();
        }
        catch (Exception e)
        {
            LOGGER.error("Look up Ipackage failed", e);
            return;
        }
        
        for (String id : ids)
        {
            try
            {
                resourceDao.delete(id);
                softPk.removeSoftwarePackage(id);
            }
            catch (Exception e)
            {
                LOGGER.error("Delete file failed, softwareid = {}", id);
            }
        }
        
        LOGGER.info("End to clear files");
    }
    
    private String getPackageIDByResource(Resource resource)
    {
        // Returns the value of the first PackageID attribute. An empty value, no such attribute,
        // or a null resource or attribute list gives null; null entries in the list are skipped.
        if (null == resource)
        {
            return null;
        }
        List< ResourceAttribute > attributes = resource.getAttributes();
        if (null == attributes)
        {
            return null;
        }
        for (ResourceAttribute resourceAttribute : attributes)
        {
            
            if (null == resourceAttribute || !"PackageID".equals(resourceAttribute.getName()))
            {
                continue;
            }
            else
            {
                if (StringHelper.isNullOrEmpty(resourceAttribute.getValue()))
                {
                    return null;
                }
                else
                {
                    return resourceAttribute.getValue();
                }
            }
        }
        return null;
        
    }
    
    // Need to throw exception
    public void removeSoftwarePackage(IPackage softPk, String packageID) throws ResourceException
    {
        // Removes a package through the installing side. A null IPackage, an empty id, a thrown
        // call, a null response or any result other than 0 throws 5100003. The one exception is
        // result 10401005, which is only logged as not existing, so deleting an already-missing
        // package still succeeds.
        if (null == softPk)
        {
            LOGGER.error("softPk is null");
            throw new ResourceException("softPk is null",
                5100003);
        }
        if (StringHelper.isNullOrEmpty(packageID))
        {
            LOGGER.error("packageID:{} is empty", packageID);
            throw new ResourceException("packageID is empty",
                5100003);
        }
        
        RemoveSoftwarePackageResponse response = null;
        
        try
        {
            response = softPk.removeSoftwarePackage(packageID);
        }
        catch (Exception e)
        {
            LOGGER.error("Call installing removeSoftwarePackage throw exception",
                e);
            throw new ResourceException(e,
                5100003);
        }
        
        if (response == null)
        {
            throw new ResourceException(
                "Call installing response is null",
                5100003);
        }
        
        if (response.getResult() != 0)
        {
            if (response.getResult() != 10401005) {
                
                throw new ResourceException(
                    "Call installing removeSoftwarePackage resultCode is " + response.getResult(),
                    5100003);
            } else {
                LOGGER.info("removeSoftwarePackage return software not exsit:{}, softwareID = {}", response.getResult(), packageID);
            }
            
        }
    }
    
    private void registerSoftwarePackage(Resource resource, Resource oldResource) throws ResourceException
    {
        // Gives the resource a package id. If the old resource is Normal, it reuses the old
        // PackageID and record id without contacting the installing side. Otherwise it removes any
        // old package, registers the path again (passing the old package id, or null for new
        // ones), appends a PackageID attribute, sets the resource id to the returned software id
        // and records it. resourceids must already be non-null, which register, fixSoftware and
        // registerSubFile ensure.
        String packageID = null;
        if (null != oldResource && "Normal".equals(oldResource.getStatus())) {//如果需要修复的软件包已经是normal的状态，则不需要再注册了。
            LOGGER.info("oldResource.getStatus is normal:{}", oldResource);
            if (resource.getAttributes() == null)
            {
                resource.setAttributes(new ArrayList< ResourceAttribute >());
            }
            
            packageID = getPackageIDByResource(oldResource);
            
            resource.getAttributes().add(new ResourceAttribute("PackageID", packageID,
                "String"));
            resource.setId(oldResource.getId());
            resourceids.add(oldResource.getId());
            return;
        }
        if (null != oldResource)
        {
            packageID = getPackageIDByResource(oldResource);
        }
        
        IPackage softPk = null;
        
        try
        {
            softPk = new PackageImpl();
        }
        catch (Exception e)
        {
            throw new ResourceException(e,
                5100003);
        }
        
        RegisterSoftwarePackageResponse res = null;
        
        LOGGER.debug("Start to call registerSoftwarePackage, resourcePath = {}", resource.getPath());
        
        // Removal failures here are only logged, so registration of the path still goes ahead with
        // the old package id.
        if (null != packageID)
        {
            try
            {
                removeSoftwarePackage(softPk, packageID);
            }
            catch (Exception e)
            {
                LOGGER.warn("removeSoftwarePackage exception", e);
            }
        }
        
        try
        {
            res = softPk.registerSoftwarePackage(resource.getPath(), packageID);
        }
        catch (Exception e)
        {
            throw new ResourceException(e,
                5100003);
        }
        
        if (res == null)
        {
            throw new ResourceException(
                "Call installing response is null",
                5100003);
        }
        
        // Any non-zero result throws 5100003 before the resource is changed, so nothing is added
        // to resourceids for a failed registration.
        if (res.getResult() != 0)
        {
            LOGGER.error("Call registerSoftwarePackage return errorCode, errorCode = {}, errorMsg = {}",
                res.getResult() + "", res.getErrMsg());
            throw new ResourceException(
                "Call registerSoftwarePackage return errorCode",
                5100003);
        }
        
        String resourceId = res.getSoftwareID();
        
        LOGGER.debug("Calling registerSoftwarePackage return, softwareId = {}", resourceId);
        
        if (resource.getAttributes() == null)
        {
            resource.setAttributes(new ArrayList< ResourceAttribute >());
        }
        
        resource.getAttributes().add(new ResourceAttribute("PackageID", res.getSoftwareID(),
            "String"));
        resource.setId(resourceId);
        resourceids.add(resourceId);
        
    }
    
    /**
     * Strips the directory part of the path and returns the first child whose stored path equals
     * that base name exactly, or null when none does. For example, with '/' as the separator,
     * "/tmp/a.sh" gives "a.sh"; a child stored as "a.sh" matches, but one stored as "/x/a.sh" does
     * not. An empty path or null list returns null.
     */
    private Resource getSubResourceByPath(String path, List< Resource > subResources)
    {
        LOGGER.debug("getSubResourceByPath return null. path:{}, subResources:{}", path, subResources);
        if (StringHelper.isNullOrEmpty(path))
        {
            LOGGER.warn("in getSubResourceByPath--path is empty:{}", path);
            return null;
        }

        if (null == subResources)
        {
            LOGGER.warn("in getSubResourceByPath--subResources is null");
            return null;
        }
        
        String oldPath = null;
        String baseName = path.substring(path.lastIndexOf(File.separator) + 1);
        LOGGER.debug("getSubResourceByPath return null. baseName:{}", baseName);
        for (Resource resource : subResources)
        {
            oldPath = resource.getPath();
            if (StringHelper.isNullOrEmpty(oldPath))
            {
                LOGGER.warn("resource.getPath is empty:{}", oldPath);
                continue;
            }
            if (baseName.equals(oldPath))
            {
                return resource;
            }
        }
        
        LOGGER.error("getSubResourceByPath return null. path:{}, subResources:{}", path, subResources);
        return null;
    }
    
    /**
     * When an old resource is given, this loads its children first. For each SubFilePath attribute
     * it builds a child with the temporary id parentId-script<i> and looks for the old child with
     * the same base name. It then registers or reuses a package, and either inserts a new child
     * record or sets the matched old child to Normal. Any ResourceException removes every package
     * in resourceids and is rethrown.
     */
    private void analyseResourceAttrs(Resource resource, Resource oldResource) throws ResourceException
    {
        LOGGER.debug("enter analyseResourceAttrs, resource:{}, oldResource:{}", resource, oldResource);
        Resource rtb = null;
        List< Resource > subResources = null;
        if (null != oldResource)
        {
            List< String > parentIDs = new ArrayList< String >(1);
            parentIDs.add(oldResource.getId());
            
            Map< String, List< Resource > > subResMap = null;
            
            try
            {
                subResMap = RESOURCE_OPERATOR.selectSubResource(parentIDs);
            }
            catch (DBOperatorException e)
            {
                LOGGER.error("RESOURCE_OPERATOR.selectSubResource exception, parentIDs:" + parentIDs, e);
                throw new ResourceException(e,
                    5100003);
            }
            
            if (null != subResMap)
            {
                subResources = subResMap.get(oldResource.getId());
            }
        }
        Resource subResource = null;
        Set< String > resourceSet = new HashSet< String >();
        // The list is non-null here because registerSoftwarePackage, which both callers run first,
        // creates it when missing to add PackageID.
        List< ResourceAttribute > attrs = resource.getAttributes();
        int count = attrs.size();
        for (int i = 0; i < count; i++)
        {
            if (null != attrs.get(i) && SUB_FILE_PATH.equalsIgnoreCase(attrs.get(i).getName()))
            {
                if (!StringHelper.isNullOrEmpty(subResources))
                {
                    subResource = getSubResourceByPath(attrs.get(i).getValue(), subResources);
                }
                rtb = new Resource(resource.getId() + "-script" + i, "Software", null, "");
                rtb.setUserID(resource.getUserID());
                rtb.setParentid(resource.getId());
                rtb.setPath(attrs.get(i).getValue());
                rtb.setAttributes(new ArrayList< ResourceAttribute >());
                
                try
                {
                    // A matched old child that is Normal gives rtb that child's id and package;
                    // otherwise rtb gets a new package id.
                    registerSoftwarePackage(rtb, subResource);
                    if (null == subResource)
                    {
                        super.register(rtb, false);
                    }
                    else
                    {
                        LOGGER.info("start fix sub resource:{}", subResource.getId());
                        resourceSet.add(subResource.getId());
                        super.updateResouceStatus(subResource.getId(), "Normal");
                    }
                }
                catch (ResourceException e)
                {
                    LOGGER.error("register Sub file failed", e);
                    clearFiles();
                    throw e;
                }
            }
        }
    }
    
    private void clearFiles()
    {
        // Removes only the installed packages listed in resourceids; database records are left to
        // the caller. Each failure is logged and skipped, and if PackageImpl cannot be created
        // nothing is removed. resourceids must be non-null.
        LOGGER.info("Start to clear files, files count = {}", resourceids.size());
        
        if (resourceids.isEmpty())
        {
            return;
        }
        
        IPackage softPk = null;
        try
        {
            softPk = new PackageImpl();
        }
        catch (Exception e)
        {
            LOGGER.error("Look up Ipackage failed", e);
            return;
        }
        
        for (String id : resourceids)
        {
            try
            {
                softPk.removeSoftwarePackage(id);
            }
            catch (Exception e)
            {
                LOGGER.error("Delete file failed, softwareid = {}", id);
            }
        }
        
        LOGGER.info("End to clear files");
    }
    
    
    
    private void checkPackageSize(Resource resource) throws ResourceException
    {
        // An absent or blank PackageSize skips the check, and a non-integer value throws 5100003.
        // Otherwise the request is rejected with 5103009 when the stored total plus the new size
        // exceeds the limit. For example, with a setting of 1024, a current total of 1,000,000,000
        // plus a package of 80,000,000 gives 1,080,000,000, which is over the limit and rejected.
        String packageSizeStr = getAttribute(resource, PACKAGE_SIZE);
        
        if (packageSizeStr == null || packageSizeStr.trim().isEmpty())
        {
            return;
        }
        
        int packageSize = 0;
        
        try
        {
            packageSize = Integer.parseInt(packageSizeStr.trim());
        }
        catch (NumberFormatException e)
        {
            LOGGER.error("packageSize is not an integer", e);
            throw new ResourceException(e,
                5100003);
        }
        
        int currentTotalSize = 0;
        
        try
        {
            currentTotalSize = RESOURCE_OPERATOR.getResourceSize();
        }
        catch (DBOperatorException e)
        {
            LOGGER.error("DBException occured when getResourceSize");
            throw new ResourceException(e,
                5100003);
        }
        
        // This is long arithmetic: a setting of 1024 gives 1,073,741,824. There is no fallback
        // here, so a missing setting surfaces as whatever getAsInt throws.
        long maxSize = (long) AppProperties.getAsInt("all_software_pkg_total_size")
            * STORAGE_BASE * STORAGE_BASE;
        
        // Widening to long keeps the sum from overflowing: two int values near 2,147,483,647 would
        // wrap negative and slip past the limit.
        if ((long) currentTotalSize + packageSize > maxSize)
        {
            throw new ResourceException("Package total Size reach limit",
                5103009);
        }
    }
}
