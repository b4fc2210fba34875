/*
 * Runs as a background thread that reconciles installer package state with the software table. run
 * repeats validSoftware every 20 seconds until a pass returns true, then ends. Each pass lists
 * packages through PackageImpl, handles only those whose path is null, and finds each one's
 * resource through its PackageID attribute. It then marks the package resource's filestatus and
 * the owning resource's softwarestatus Abnormal and removes the package. Finally it collects the
 * owning ids and asks the template service to set the matching templates to draft. A pass succeeds
 * only when there are no packages at all or the template call returns result 0.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.response.DescribeSoftwareResponse;
import com.misator.ame.installing.software.PackageImpl;
import com.misator.ame.software.business.model.ResourceException;
import com.misator.ame.software.repository.SoftwareDaoImpl;
import com.huawei.goku.sr.template.servicetemplate.model.request.UpdateStatusToDraftByResouceIDsRequest;
import com.huawei.goku.sr.template.servicetemplate.model.response.UpdateStatusToDraftByResouceIDsResponse;
import com.huawei.goku.sr.template.servicetemplate.service.ITemplate;

import java.util.ArrayList;
import java.util.List;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.business.service.client.RpcClientException;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * 资源校验线程类
 */
public class ResourceValidTread extends Thread {
    
    /**
     * 日志
     */
    private static final AppLogger LOGGER = AppLogger.getInstance(ResourceValidTread.class);
    /**
     * 构造函数
     * 
     * @param threadName 线程名
     */
    public ResourceValidTread(String threadName) {
    	super(threadName);
    }
    
    @Override
    public void run() {
        LOGGER.warn("start valid resource thread...");
        while (true) {
            try {
                // Only a true result ends the loop; a false result or any exception, including
                // ResourceException from the status updates, leads to another pass after the
                // pause.
                if (validSoftware()) {
                    break;
                }
            } catch (Exception e) {
                LOGGER.error("validSoftware exception.", e);
                
            }
            try {
                // 20000 ms between passes. An interrupt during the sleep is logged and the loop
                // keeps going, so interrupting does not stop the thread.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                LOGGER.info("Thread.sleep InterruptedException");
            }
        } // end of while
        LOGGER.warn("end valid resource thread...");
    }
    
	/**
     * 该方法负责软件包的状态和software表里软件包状态的一致性校验。
     * 找到路径为空的abnormal软件包，从该状态提取软件对应的软件资源（资源的parentid为空），
     * 以及软件包父资源（资源的parentid不为空），修改两类资源的状态。最后去下发unpublished模板。
     * @return boolean 校验成功返回true，否则返回false
     * @throws ResourceException ResourceException
     */
    private boolean validSoftware()  throws ResourceException {
        LOGGER.debug("enter validSoftware");
        
        IPackage softPk = null;
        DescribeSoftwareResponse resp;
        
        try {
        	// A failure to build the package client ends the pass with false so run retries.
        	softPk = new PackageImpl();
            resp = null;
    	} catch (Exception e) {
    		LOGGER.error("ServiceProxyFactory.lookup(IPackage.class) exception", e);
    		return false;
    	}

    	try {
    		// Any exception from the package query also ends the pass with false.
    		resp = softPk.describeSoftware(null);
    	} catch (Exception e) {
    		LOGGER.error("softPk.describeSoftware(null) exception", e);
    		return false;
    	}

    	if (null == resp) {
            LOGGER.error("resp is null");
    		return false;
    	}
        
        List<SoftwareInfo> softwareInfos = resp.getSoftwareInfoList();
        if (StringHelper.isNullOrEmpty(softwareInfos)) {
            LOGGER.error("softwareInfos:{} is null", softwareInfos);
            // An empty or null package list returns true and ends the thread, since there is
            // nothing to reconcile; the template service is not called in this case.
            return true;
        }
        
        // These locals are reused across loop iterations; each abnormal package overwrites them.
        ResourceBase resourceBase = new ResourceBase();
        Resource resource = null;
        String resourceID = null;
        String badPackageID = null;
        String parentResID = null;
        Software software = new Software();

        List<String> unpublishedTemplateList = new ArrayList<String>();
        for (SoftwareInfo softwareInfo : softwareInfos) {
            if (null == softwareInfo) {
                LOGGER.error("softwareInfo is null");
                continue;
            }
            // A package with a non-null path counts as normal and is skipped; only null-path
            // packages are treated as abnormal.
            if (null != softwareInfo.getPath()) {
                continue;
            }

            badPackageID = softwareInfo.getSoftwareID();
            LOGGER.warn("in validSoftware--software:{} is abnormal", badPackageID);
            try {
                resource = getResourceFromPackageID(badPackageID);
            } catch (DBOperatorException e) {
                LOGGER.error("getResourceFromPackageID exception, software:" + badPackageID, e);
                // A DB error aborts the whole pass before the template update. Statuses already
                // changed for earlier packages in this loop stay changed.
                return false;
            }
            if (null == resource) {
                LOGGER.warn("getResourceFromPackageID({}) return null", badPackageID);
                continue;
            }
            
            LOGGER.debug("in validSoftware--resource is {}", resource);
            resourceID = resource.getId();
            // 把父资源或者软件状态资源的状态都改成Abnormal
            if (StringHelper.isNullOrEmpty(resource.getParentid())) {
                parentResID = resourceID;
            } else {
                parentResID = resource.getParentid();
            }

            // Both updates throw ResourceException on DB failure, which leaves validSoftware and
            // is caught in run.
            resourceBase.updateResouceStatus(resourceID, "Abnormal");
            resourceBase.updateResouceAllStatus(parentResID, "Abnormal");
            unpublishedTemplateList.add(parentResID);
            
            try {
                // A removal failure is only logged, so the loop goes on to the next package.
                software.removeSoftwarePackage(softPk, badPackageID);
            } catch (Exception e) {
                LOGGER.error("removeSoftwarePackage error, Exception is", e);
            }
        } // end of for
        
        // 将相关模板改为草稿状态
        UpdateStatusToDraftByResouceIDsRequest request = new UpdateStatusToDraftByResouceIDsRequest(unpublishedTemplateList);
        // The request is sent even when no abnormal package was found and the list is empty.
        ITemplate iTemplate = (ITemplate) ServiceProxyFactory.lookup(ITemplate.class);
        UpdateStatusToDraftByResouceIDsResponse response = null;
        try {
            response = iTemplate.updateTemplatesToDraftBySoftwareIDs(request);
        } catch (RpcClientException e) {
            LOGGER.error("ITemplate RPC error");
            return false;
        } catch (Exception e) {
            LOGGER.error("unpublishedTemplate({}) failed", unpublishedTemplateList);
            return false;
        }
        // A null response or a nonzero result makes the pass return false, so the whole
        // reconciliation runs again after the pause.
        if (response == null || response.getResult() != 0) {
            LOGGER.error("unpublishedTemplate({}) failed", unpublishedTemplateList);
            return false;
        }
        LOGGER.debug("leave validSoftware");
        return true;
    }
    
    
    /**
     * @param packageID String
     * @return Resource
     * @throws DBOperatorException
     */
    public static Resource getResourceFromPackageID(String packageID) {
        
        // An empty id returns null without querying.
        if (StringHelper.isNullOrEmpty(packageID)) {
            LOGGER.error("packagID:{} is empty", packageID);
            return null;
        }
        SoftwareDaoImpl softwareDao = DaoFactory.getDaoObject(SoftwareDaoImpl.class);
        
        List<ResourceAttribute> attributes = new ArrayList<ResourceAttribute>();
        ResourceAttribute attribute = new ResourceAttribute();
        attribute.setName("PackageID");
        attribute.setValue(packageID);
        attributes.add(attribute);
        
        List<Resource> resources = null;
        try {
            // Filters the software DAO by a single attribute, PackageID equal to the given id.
            resources = softwareDao.select(null, null, attributes, false, null, true);
        } catch (DBOperatorException e) {
            LOGGER.error("resourceDao.select exception, packageID:" + packageID, e);
            // The DB exception is logged and then rethrown to the caller; validSoftware turns it
            // into a failed pass.
            throw e;
        }
        if (StringHelper.isNullOrEmpty(resources)) {
            LOGGER.info("resourceDao.select return empty:{} for packagID:{}", resources, packageID);
            return null;
        }
        // When several resources match, only the first returned is used.
        return resources.get(0);
    }

}
