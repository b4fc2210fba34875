/*
 * Read-side queries about stored software: the sub-file names of a package, and whether a package
 * exists both in the database and in the remote package service. It also does filtered resource
 * lookups, counts, and batch descriptions that merge database rows with paths from IPackage.
 * Failures are reported by setting a numeric error code on the response. The exceptions are
 * describeSubFileNames, which returns null when the lookup fails or finds nothing, and
 * describeSoftwareByCondition, which returns null on a database error. The shared instance holds a
 * DAO from DaoFactory that only those two queries use, and the other methods create their own data
 * access.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.ErrorMsgHelper;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.software.data.SoftwareInfo;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareByConditionRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareSubfilesRequest;
import com.misator.ame.deployment.itfc.software.model.response.BatchDescribeSoftwareInfoResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareByConditionResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareSubfilesResponse;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.response.BatchDescribeSoftwareResponse;
import com.misator.ame.installing.itfc.response.DescribeSoftwareResponse;
import com.misator.ame.software.repository.SoftwareDaoImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public final class SoftwareService {

    /**
     * Obtained once when the singleton is built, and shared by describeSubFileNames and
     * describeSoftwareByCondition.
     */
    private SoftwareDaoImpl resourceDao = (SoftwareDaoImpl) DaoFactory.getDaoObject(SoftwareDaoImpl.class);

    private final AppLogger LOGGER = AppLogger.getInstance(Software.class);

    private static SoftwareService softwareService = new SoftwareService();

    private SoftwareService() {

    }

    public static SoftwareService getInstance() {
        return softwareService;
    }

    /**
     * A null request or ID gives a response carrying 5100001, but a database error or an unknown
     * softwareID gives null, so callers must handle both. Names from every SubFilePath attribute
     * across all resource rows are gathered into a set, so /a/x.zip and /b/x.zip yield the single
     * entry x.zip, and the order of names is not kept.
     */
    public DescribeSoftwareSubfilesResponse describeSubFileNames(DescribeSoftwareSubfilesRequest request) {
        DescribeSoftwareSubfilesResponse response = new DescribeSoftwareSubfilesResponse();
        if (request == null || request.getSoftwareID() == null) {
            LOGGER.error("request or software ID is null");
            ErrorMsgHelper.setErrorMsg(5100001, response);
            return response;
        }

        List<Resource> resources = null;
        String softwareID = request.getSoftwareID();
        try {
            resources = resourceDao.select(softwareID);
        } catch (DBOperatorException e) {
            LOGGER.error("Describe resource error in importpackage, db error", e);
            return null;
        }

        LOGGER.debug("DescribeSubFileNames find the resource:{}", resources);
        if (null == resources || resources.isEmpty()) {
            LOGGER.error("Cannot find softwareID:{}", softwareID);
            return null;
        }

        List<ResourceAttribute> attributes = null;
        Set<String> subfileNames = new HashSet<String>();
        for (Resource resource : resources) {
            attributes = resource.getAttributes();
            if (null == attributes) {
                LOGGER.warn("Find null attributes in describeSubFileNames, softwareID:{}", softwareID);
                continue;
            }

            for (ResourceAttribute attribute : attributes) {
                if (null == attribute) {
                    LOGGER.warn("Find null attribute in describeSubFileNames, softwareID:{}", softwareID);
                    continue;
                }
                // Only SubFilePath attributes with a value count.
                if ("SubFilePath".equals(attribute.getName()) && null != attribute.getValue()) {
                    subfileNames.add(getPackageName(attribute.getValue()));
                }
            }
        }
        LOGGER.debug("DescribeSubFileNames finish, subfileNames:{}", subfileNames);
        return new DescribeSoftwareSubfilesResponse(subfileNames);
    }

    /**
     * Sets code 0 only when these checks pass in order: the ID has resource rows; the package
     * service describes it without throwing, with a non-null reply and result 0; and
     * CheckSoftwareService confirms that the files exist. Every failure after the null-ID check
     * (5100001) maps to the same 5100003, so only the logs tell them apart.
     */
    public DescribeResourcesResponse isSoftwareExist(String softwareID) {
        List<Resource> resources = null;
        DescribeResourcesResponse response = new DescribeResourcesResponse();

        if (softwareID == null) {
            LOGGER.error("softwareID id null");
            ErrorMsgHelper.setErrorMsg(5100001, response);
            return response;
        }

        try {
            resources = DataAccess.createSoftware().select(softwareID);
        } catch (DBOperatorException e) {
            LOGGER.error("DB error when descirbeResource to check softwareID ", e);
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;
        }

        if (StringHelper.isNullOrEmpty(resources)) {
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;

        }

        DescribeSoftwareResponse res = null;
        try {
            res = RemoteInstFactory.getPackageInst().describeSoftware(softwareID);
        } catch (Exception e) {
            LOGGER.error("describeSoftware exception, softwareID:" + softwareID, e);
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;
        }

        if (null == res) {
            LOGGER.error("Import describeSoftware return is null, softwareID = {}", softwareID);
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;
        }

        if (0 != res.getResult()) {
            LOGGER.error("describeSoftware return errorcode : {}", res.getResult());
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;
        }

        try {
            // A thrown StackException is treated the same as a false result.
            if (!CheckSoftwareService.isFileExsit(res)) {
                LOGGER.error("describeSoftware return file not exsit, softwareID:{}", softwareID);
                ErrorMsgHelper.setErrorMsg(5100003, response);
                return response;
            }
        } catch (StackException e) {
            LOGGER.error("describeSoftware return file not exsit, softwareID:{}", softwareID);
            ErrorMsgHelper.setErrorMsg(5100003, response);
            return response;
        }

        ErrorMsgHelper.setErrorMsg(0, response);

        return response;
    }

    /**
     * Passes six filter fields from the request straight to the DAO and sets whatever list it
     * returns. No error code is set here on success, and a database error returns null instead of
     * a response.
     */
    public DescribeSoftwareByConditionResponse describeSoftwareByCondition(DescribeSoftwareByConditionRequest request) {
        DescribeSoftwareByConditionResponse response = new DescribeSoftwareByConditionResponse();
        if (request == null) {
            LOGGER.error("request is null");
            ErrorMsgHelper.setErrorMsg(5100001, response);
            return response;
        }
        List<Resource> resources = null;
        try {
            resources = resourceDao.select(request.getResourceName(), request.getResourceType(),
                    request.getAttributes(), request.isOnlyParent(), request.getStatus(), request.isFilterSystem());
        } catch (DBOperatorException e) {
            LOGGER.error("DBException occured when get software", e);
            return null;
        }
        response.setResources(resources);
        return response;
    }

    /**
     * Counts with the resource type fixed to "Software", using a new DAO on each call rather than
     * the shared one.
     */
    public int getSoftwareCount(String softwareStatus, List<String> orgIds) {
        SoftwareDaoImpl iResource = new SoftwareDaoImpl();
        return iResource.count("Software", softwareStatus, orgIds);
    }

    /**
     * Text after the last '/'. "/opt/pkg/app.zip" gives "app.zip", "/opt/pkg/" gives "", and
     * "app.zip" (a bare file name, as the attribute table stores it) stays "app.zip".
     */
    private String getPackageName(String path) {
        if (null == path) {
            return null;
        }

        // lastIndexOf gives -1 when there is no '/', so the substring starts at 0 and the whole
        // string comes back.
        int beginIndex = path.lastIndexOf('/');
        return path.substring(beginIndex + 1);
    }

    /**
     * Joins two sources for the same IDs: database rows supply the SoftwareInfo objects and
     * IPackage supplies each path. Any failure yields code 5100003 and an empty list rather than a
     * partial one. A failure here means the remote call throws or returns null, the counts differ,
     * or a row's ID has no map entry.
     */
    public BatchDescribeSoftwareInfoResponse batchDescribeSoftware(List<String> softwareIDs) {
        LOGGER.debug("Enter batchDescribeSoftware, softwareIDs={}", softwareIDs);
        BatchDescribeSoftwareInfoResponse response = new BatchDescribeSoftwareInfoResponse();

        List<SoftwareInfo> softwareList = new SoftwareDaoImpl().selectSoftwareInfoByIDs(softwareIDs);

        IPackage packageService = ServiceProxyFactory.lookup(IPackage.class);

        BatchDescribeSoftwareResponse describeResponse = null;

        try {
            describeResponse = packageService.batchDescribeSoftware(softwareIDs);
        } catch (Exception e) {
            LOGGER.error("call IPackage.batchDescribeSoftware error", e);
            ErrorMsgHelper.setErrorMsg(5100003, response);
            response.setSoftwareList(Collections.<SoftwareInfo>emptyList());
            return response;
        }

        if (describeResponse == null) {
            LOGGER.error("call IPackage.batchDescribeSoftware failed");
            ErrorMsgHelper.setErrorMsg(5100003, response);
            response.setSoftwareList(Collections.<SoftwareInfo>emptyList());
            return response;
        }

        Map<String, com.misator.ame.installing.itfc.model.SoftwareInfo> softwareMap =
                describeResponse.getSoftwareInfoMap();
        // Matching sizes are needed but not enough. For IDs a and b with rows a and b, a map
        // holding a and c passes this check, then fails below when b is looked up.
        if (softwareMap.size() != softwareList.size()) {
            ErrorMsgHelper.setErrorMsg(5100003, response);
            response.setSoftwareList(Collections.<SoftwareInfo>emptyList());
            return response;
        }

        for (SoftwareInfo info : softwareList) {
            com.misator.ame.installing.itfc.model.SoftwareInfo packageInfo = softwareMap.get(info.getId());
            if (packageInfo == null) {
                LOGGER.error("IPackage.batchDescribeSoftware has no entry for softwareID:{}", info.getId());
                ErrorMsgHelper.setErrorMsg(5100003, response);
                response.setSoftwareList(Collections.<SoftwareInfo>emptyList());
                return response;
            }
            // Only the path is copied from the package service, and every other field keeps its
            // database value.
            info.setPath(packageInfo.getPath());
        }
        response.setSoftwareList(softwareList);
        ErrorMsgHelper.setErrorMsg(0, response);
        LOGGER.debug("Leave batchDescribeSoftware, total software number is {}", softwareList.size());
        return response;
    }

}
