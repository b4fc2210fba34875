/*
 * Handles template entries at "Resources.<name>": it checks their shape and creates them through
 * the cloud service registered for their Type. checkResource validates the Type and Properties
 * keys, then calls the service's own check and turns a StackException into a
 * TemplateAnalysisException. createTemplateResource reads any existing stack record for the
 * resource key and, from its status, returns it, resumes it, or deletes it before creating again.
 * When a new physical id is needed it may insert a relation row, and then it calls the service's
 * create, recording CREATE_FAILED if that throws. Services come from the shared manager singleton.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.business.model.ResourceUpdateParamsInfo;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.JsonHelper;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.scalinggroup.service.ScalingGroupInnerServiceImpl;
import com.misator.ame.vminstance.service.VmInstanceInnerServiceImpl;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;
import org.wcc.framework.util.UUIDGenerator;

public class CloudResourceTemplateResourceFactory implements
        ITemplateResourceFactory {

    private final AppLogger LOGGER = AppLogger
            .getInstance(CloudResourceTemplateResourceFactory.class);

    /**
     * This DAO is used only by addStackResourceInfo, to insert stack-resource relation rows.
     */
    private StackResourceRelationDaoImpl stackResourceRelationDao = (StackResourceRelationDaoImpl) DaoFactory
            .getDaoObject(StackResourceRelationDaoImpl.class);

    private ICloudResourceManager resMgr = CloudResourceManagerImpl
            .getInstance();

    @Override
    public boolean match(String key, List<JsonNode> path, JsonNode cur) {
        if (null != key) {
            // Exactly one segment must follow "Resources.", so "Resources.Web1" matches while
            // "Resources.Web1.Properties" and "Resources." do not.
            return key.matches("^Resources\\.[^\\.]+$");
        }
        return false;
    }

    @Override
    public List<TemplateResource> getAdscititiousDependency(
            TemplateResource tRes, Map<String, TemplateResource> sources) {
        // This factory adds no extra dependencies and returns null, not an empty list.
        return null;
    }

    @Override
    public void checkResource(TemplateResource tRes,
            Map<String, TemplateResource> sources, StackEnvironment stackEnv)
            throws TemplateAnalysisException {
        // The node and its name must both be present; otherwise the else branch throws a generic
        // format error with no code.
        if (null != tRes && null != tRes.getCur()
                && null != tRes.getCur().getName()) {

            JsonNode resNode = tRes.getCur();
            String name = resNode.getName();
            if (!resNode.isJson()) {
                throw new TemplateAnalysisException(
                        5101014,
                        "this Resource should be a json object, name: " + name);
            }
            // Both keys must be present. Properties is only checked to be an object after the Type
            // value has been read.
            if (null == resNode.get("Type")
                    || null == resNode.get("Properties")) {
                throw new TemplateAnalysisException(
                        5101003,
                        "this Resource should have a type and properties key, name: "
                                + name);
            }
            // A null value here is reported as a Type that is not a string.
            String resType = resNode.get("Type").getValue();
            if (null == resType) {
                throw new TemplateAnalysisException(
                        5103003,
                        "this Resource should be a String type, name: " + name);
            }
            if (null == resNode.get("Properties").getJson()) {
                throw new TemplateAnalysisException(
                        5101014,
                        "Resources should be a json object properties. name: "
                                + name);
            }
            // Types with no registered service fail with 5103007 before any service-specific check
            // runs.
            ICloudResource cloudRes = resMgr.getCloudResourceInstance(resType);
            if (cloudRes == null) {
                throw new TemplateAnalysisException(
                        5103007,
                        "This type of Resource is not supported yet, type: "
                                + resType);
            }
            try {
                cloudRes.check(tRes, sources, stackEnv);
            } catch (StackException e) {

                LOGGER.error("check resource failed, resource is " + resType, e);
                // The service's error code and params are kept, so callers see the original
                // failure code.
                throw new TemplateAnalysisException(e.getErrorCode(),
                        "check CloudResource failed. throw StackException:", e.getParams());
            }
        } else {
            throw new TemplateAnalysisException(
                    "Wrong format resources in template, error parameter in templateResource");
        }
    }


    @Override
    public String createTemplateResource(TemplateResource tRes, JSONObject json, StackEnvironment stackEnv,
                                         Map<String, TemplateResource> sources) throws StackException {
        LOGGER.debug("Enter createTemplateResource");

        // After this call, the node, the Type value and the key are all non-null, and the key
        // resolves in json; that is why the dereferences below are not guarded.
        checkCloudResource(tRes, json);

        JsonNode typeNode = tRes.getCur().get("Type");
        String type = typeNode.getValue();

        if (type == null) {
            LOGGER.error("can not find type value");
            throw new StackException(5100003,
                    "can not find type value");
        }

        LOGGER.info("createTemplateResource, type = {}", type);
        ICloudResource cloudResFactory = resMgr.getCloudResourceInstance(type);
        if (cloudResFactory == null) {
            LOGGER.error("can not find factory");
            throw new StackException(5100003,
                    "Can not find TemplateResourceFactory");
        }

        String resourceKey = tRes.getKey();
        // The dotted key, for example "Resources.Web1", is resolved inside the whole template
        // json; the node found must be a JSON object.
        JsonNode resJsonNode = JsonHelper.getValueByKeyPath(resourceKey, json);
        if (resJsonNode == null) {
            LOGGER.error("can not find properties");
            throw new StackException(5101010,
                    "Can not find Resource properties");
        }
        JSONObject resJson = resJsonNode.getJson();
        if (resJson == null) {
            LOGGER.error("can not find properties");
            throw new StackException(5101010,
                    "Can not find Resource properties");
        }
        List<StackResourceInfo> stackResources = null;

        // 非预创建才需要获取其他参数
        if (stackEnv.needToCreate(resourceKey)) {
            // Only the first returned record is inspected. When needToCreate is false,
            // stackResources stays null, so no earlier record is considered and a fresh id is
            // always used.
            stackResources = cloudResFactory.getResourceByKey(
                    stackEnv.getStackId(), null, resourceKey);
        }
        boolean vmCreating = false;
        String physicalId = null;
        if (stackResources != null && !stackResources.isEmpty()) {
            physicalId = stackResources.get(0).getPhysicalResourceID();
            StackResourceStatus resStatus = stackResources.get(0)
                    .getResourceStatus();
            // The previous status decides what happens. CREATE_COMPLETE returns the stored id
            // without calling create. CREATE_IN_PROGRESS either resumes or deletes. The listed
            // failure states delete and recreate. Any other status throws.
            if (StackResourceStatus.CREATE_COMPLETE.equals(resStatus)) {
                LOGGER.info("CreateStack CloudResource {} SUCCESS!", resourceKey);
                return physicalId;
            } else if (StackResourceStatus.CREATE_IN_PROGRESS
                    .equals(resStatus)) {

                // Only these two implementation classes resume an in-progress creation; every
                // other service deletes the half-made resource and starts over.
                if (cloudResFactory instanceof VmInstanceInnerServiceImpl
                        || cloudResFactory instanceof ScalingGroupInnerServiceImpl) {
                    vmCreating = true;
                } else {
                    cloudResFactory.delete(physicalId, stackEnv, true, false);
                }
            } else if (StackResourceStatus.CREATE_FAILED.equals(resStatus)
                    || StackResourceStatus.DELETE_FAILED.equals(resStatus)
                    || StackResourceStatus.STATUS_STOP_FAILED.equals(resStatus)
                    || StackResourceStatus.STATUS_START_FAILED.equals(resStatus)
                    || StackResourceStatus.UPDATE_FAILED.equals(resStatus)) {
                cloudResFactory.delete(physicalId, stackEnv, true, false);

            } else {
                LOGGER.error(
                        "CreateStack CloudResource {} Failed!Resource status can NOT retry!",
                        resourceKey);
                // Statuses outside the handled ones cannot be retried, so creation stops here.
                throw new StackException(5100003,
                        "CreateStack CloudResource " + resourceKey
                                + "Failed!Resource status can NOT retry!");
            }
        }

        // When resuming, the earlier physical id is reused and no new relation row is written;
        // otherwise a fresh UUID replaces any old id.
        if (!vmCreating) {
            physicalId = UUIDGenerator.generateUUID();

            String describe = null;
            try {
                // If Properties is missing, optJSONObject gives null and optString throws; that is
                // caught, and describe stays null. If Description alone is missing, optString
                // gives "".
                describe = resJson.optJSONObject("Properties").optString("Description");
            } catch (Exception e) {
                LOGGER.debug("Resource No Describe!");
            }
            UpdateStackResourceInfo updateResourceInfo = new UpdateStackResourceInfo(
                    type, stackEnv.getStackId(), physicalId,
                    stackEnv.getCreateOrder(), describe);
            // 预创建模版导资源的的createInfo不入库
            if (stackEnv.needToCreate(resourceKey)) {
                addStackResourceInfo(updateResourceInfo);
            }
        }
        try {
            // The id returned by the service replaces the one passed in, so the caller receives
            // whatever id create reports.
            physicalId = cloudResFactory.create(new ResourceCreateInfo(resJson, stackEnv,
                    resourceKey, physicalId, vmCreating));

        } catch (StackException e) {
            LOGGER.error("CreateStack CreateStackResource Failed!", e);
            // On a StackException, the resource is marked CREATE_FAILED with the exception's own
            // code and params, and the original exception is rethrown unchanged.
            if(stackEnv.needToCreate(physicalId)) {
                cloudResFactory.updateResourceStatus(
                        new ResourceUpdateParamsInfo(physicalId,
                                StackResourceStatus.CREATE_FAILED.toString(), e.getErrorCode(),
                                e.getParams(), false));
            }
            throw e;
        } catch (Exception e) {
            // Any other exception is recorded with the generic code 5100003 and no params, then
            // wrapped in a StackException.
            LOGGER.error("CreateStack CreateStackResource Failed!", e);
            // 预创建模版导资源的的createInfo不入库
            if(stackEnv.needToCreate(physicalId)) {
                cloudResFactory.updateResourceStatus(
                        new ResourceUpdateParamsInfo(physicalId,
                                StackResourceStatus.CREATE_FAILED.toString(), 5100003,
                                null, false));
            }
            LOGGER.error("CreateStack cloudresource {} Create Failed!", resourceKey);
            throw new StackException(5100003,
                    "CreateStack CreateStackResource exception", e);
        }
        LOGGER.info("CreateStack cloudresource {} Create SUCCESS!", resourceKey);

        return physicalId;
    }

    /**
     * These are preconditions for createTemplateResource. It checks the Type value, then the key,
     * then that the key resolves in json. Whether the resolved node is an object is left to the
     * caller.
     */
    private void checkCloudResource(TemplateResource tRes, JSONObject json)
            throws StackException {
        if (tRes == null || tRes.getCur() == null
                || tRes.getCur().get("Type") == null
                || tRes.getCur().get("Type").getValue() == null) {
            LOGGER.error("can not find type value");
            throw new StackException(5100003,
                    "can not find type value");
        }

        if (tRes.getKey() == null) {
            LOGGER.error("can not find resourcekey !");
            throw new StackException(5100003,
                    "can not find resourcekey !");
        }

        JsonNode resJsonNode = JsonHelper
                .getValueByKeyPath(tRes.getKey(), json);
        if (resJsonNode == null) {
            LOGGER.error("can not find resJsonNode !");
            throw new StackException(5100003,
                    "can not find resJsonNode !");
        }
    }



    /**
     * Any DAO failure is wrapped as 5100003. Because this runs before the service's create, a
     * failed insert stops the creation.
     */
    private void addStackResourceInfo(UpdateStackResourceInfo updateInfo)
            throws StackException {
        try {
            stackResourceRelationDao.insert(updateInfo);
        } catch (Exception e) {
            throw new StackException(5100003,
                    "addResourceInfo Failed!", e);
        }
    }




}
