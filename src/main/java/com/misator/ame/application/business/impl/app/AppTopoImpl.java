/*
 * Rebuilds an application stack's topology from its recorded resources and writes it back as the
 * stack's template body. queryAndUpdateAppTopo loads the stack, its resource rows and its stored
 * template, then passes the template's "Connections" array to getReourceJson. getReourceJson asks
 * a per-type resource handler for each resource's topology JSON, collects VM IDs to query in one
 * batch, and expands scaling groups into their member VMs. It then adds VM and scaling-group to
 * network links, and drops every connection whose endpoints are not both present among the
 * resulting resource keys. The network maps and sets created in getReourceJson are shared across
 * all handler calls, so each handler can see what earlier handlers recorded.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.business.model.TopoConnections;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.scaling.itfc.request.QueryScalingGroupVMRequest;
import com.misator.ame.scaling.itfc.response.QueryScalingGroupVMResponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vminstance.itfc.VmInstanceInnerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class AppTopoImpl {

    // AME log类:AME统一日志
    private final AppLogger LOGGER = AppLogger.getInstance(AppTopoImpl.class);
    
    /**
     * Column keys used to read each resource row returned by selectResourceByStackId.
     */
    private final String RESOURCE_TYPE = "resourcetype";
    private final String RESOURCE_ID = "resourceid";

    private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);
    private final StackResourceRelationDaoImpl STACK_RESOURCE_RELATION_DAO = (StackResourceRelationDaoImpl) DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class);

    /**
     * Singleton that maps a resource type string such as "GM::Instance" to its handler, or returns
     * null for an unsupported type.
     */
    private ICloudResourceManager resMgr = CloudResourceManagerImpl.getInstance();

    /**
     * Returns the rebuilt topology as a JSON string of the form
     * {"Resources":{...},"Connections":[...]} after storing it as the stack body. When
     * isNeedQueryStatus is false, the stack-status check is skipped. stackEnv is modified: its
     * stack name is set from the stored StackInfo.
     */
    public String queryAndUpdateAppTopo(StackEnvironment stackEnv, boolean isNeedQueryStatus) throws StackException {
        LOGGER.debug("[AME]Enter queryAppTopo(), stackEnv={}", stackEnv);
        
        if (null == stackEnv || null == stackEnv.getStackId() || null == stackEnv.getUserInfo()) {
            LOGGER.error("getStackId failed, required param is null");
            throw new StackException(5100003, "stackId is null.");
        }
        String stackId = stackEnv.getStackId();
        // query StackInfo by stackId
        StackInfo stackInfo = STACK_DAO.selectByStackID(stackId);
        if (null == stackInfo) {
            LOGGER.error("get stackInfo failed, stackInfo is null");
            throw new StackException(5102001, "get stackInfo failed.");
        }
        
        // The status check applies only when the caller asks for it, so internal callers can
        // rebuild the topology regardless of the stack's state.
        if (isNeedQueryStatus && !isStackCanQueryAppTopo(stackInfo)) {
            LOGGER.error("stack status not allow to query appTopo , stack status is :{}", stackInfo.getStackStatus());
            throw new StackException(5102008, "stack status not allow to query appTopo.");
        }
        /*
         * 1.调用数据库接口，查询中AME应用栈中资源id(resourceId)和资源类型(resourceType)
         */

        List<Map<String, Object>> stackResource = STACK_RESOURCE_RELATION_DAO.selectResourceByStackId(stackId);
        // A null resource list is an error, but an empty list is allowed. In that case the result
        // still comes from the VM handler and the VM service, called with an empty ID list.
        if (null == stackResource) {
            LOGGER.error("get stackResource failed, stackResource is null");
            throw new StackException(5102702, "get stackResource failed.");
        }
        // query template body by stackId
        String templateBody = STACK_DAO.selectTemplateBody(stackId);
        if (StringUtils.isEmpty(templateBody)) {
            LOGGER.error("get templateBody failed, templateBody is null");
            throw new StackException(5101110, "get templateBody failed.");
        }
        JSONObject json = null;
        try {
            // The template must parse to a JSON object. A top-level array parses but fails the
            // cast, so both exceptions are reported with the same error code 5101003.
            json = (JSONObject) JSONSerializer.toJSON(templateBody);
        } catch (JSONException e) {
            LOGGER.error("Invalid template {}", templateBody);
            throw new StackException(5101003, "Invalid template", e);
        } catch (ClassCastException e) {
            LOGGER.error("Invalid template, ClassCastException", templateBody);
            throw new StackException(5101003, "Invalid template, ClassCastException", e);
        }

        // optJSONArray returns null when the template has no "Connections" array. That null is
        // passed on to every resource handler as it is.
        JSONArray connections = json.optJSONArray("Connections");
        // The handlers receive stackEnv, so the stack name must be set on it before the topology
        // is built.
        stackEnv.setStackName(stackInfo.getStackName());
        JSONObject topoTemplateJson = getReourceJson(stackResource, connections, stackEnv);
        // 将最新拓扑写回应用栈
        int updateResult = STACK_DAO.updateStackBody(stackId, topoTemplateJson.toString());
        // The write-back must change exactly one row. Zero rows, or more than one, is treated as a
        // failure even though the topology was built.
        if (1 != updateResult) {
            LOGGER.error("updateStackBody failed, update operator effect record number is :{}", updateResult);
            throw new StackException(5100003, "updateStackBody failed");
        }

        LOGGER.debug("[AME]Leave queryAppTopo(), queryResult={}", topoTemplateJson);
        return topoTemplateJson.toString();
    }
    
    /**
     * Allows topology queries only in the running, stopped, start-failed, stop-failed,
     * start-in-progress and stop-in-progress states. Any other status, including null, is
     * rejected.
     */
    private boolean isStackCanQueryAppTopo(StackInfo stackInfo){
        StackStatus stackStatus = stackInfo.getStackStatus();
        if (StackStatus.RUNNING != stackStatus
                && StackStatus.START_FAILED != stackStatus
                && StackStatus.START_IN_PROGRESS != stackStatus
                && StackStatus.STOPED != stackStatus
                && StackStatus.STOP_FAILED != stackStatus
                && StackStatus.STOP_IN_PROGRESS != stackStatus) {
            return false;
        }
        return true;
    }

    /**
     * Builds the resource map and the filtered connection list in three passes. First, every
     * non-VM resource goes through its own handler. Second, all directly listed VMs go through the
     * GM::Instance handler in one call. Third, the VM service supplies JSON for those VMs plus
     * every scaling-group member. Later putAll calls overwrite earlier entries with the same key.
     */
    private JSONObject getReourceJson(List<Map<String, Object>> stackResource,
                                      JSONArray connections,
                                      StackEnvironment stackEnv) throws StackException {
        LOGGER.debug("[AME]Enter getReourceJson(), stackResource={}, connections={}, stackEnv={}",
                new Object[]{stackResource, connections, stackEnv});
        // A set, so a connection reported by more than one handler is added only once, as far as
        // TopoConnections equality allows.
        Set<TopoConnections> resourceConnection = new HashSet<TopoConnections>();
        List<String> resourceIdLst = null;
        String resourceId = null;
        String resourceType = null;
        List<String> vmIdLst = new ArrayList<String>();
        List<String> vmIdInSGLst = new ArrayList<String>();
        Map<String, Object> allResourceJsonMap = new HashMap<String, Object>();
        Map<String, Object> queryResult = null;
        // These four collections are filled by the handlers and shared across all calls in this
        // method. The two ...Map2NetResKey maps are later turned into extra connections by
        // addSGVMNetworkConns.
        Set<String> networkResKeyIdSet = new HashSet<String>();
        Map<String, String> netResIdMap2NetResKey = new HashMap<String, String>();
        Map<String, String> vmResKeyMap2NetResKey = new HashMap<String, String>();
        Map<String, String> sgResKeyMap2NetResKey = new HashMap<String, String>();
        ICloudResource cloudResFactory = null;

        // Rows that are null are skipped. A row with a missing type reaches
        // getCloudResourceInstance with a null type.
        for (Map<String, Object> resource : stackResource) {
            if (resource == null) {
                continue;
            }
            // 获取resourceId
            resourceId = (String) resource.get(RESOURCE_ID);
            // 获取resourceType
            resourceType = (String) resource.get(RESOURCE_TYPE);
            // Instances are only collected here, not queried one by one. They are handled in a
            // single batch call after the loop.
            if ("GM::Instance".equals(resourceType)) {
                vmIdLst.add(resourceId);
                continue;
            }

            // A scaling group's member VMs are collected for the final VM-service query. There is
            // no continue here, so the group itself is still processed by its own handler below.
            if ("GM::ScalingGroup".equals(resourceType)) {
                vmIdInSGLst.addAll(getVmIdLstBySGId(resourceId));
            }
            // Each non-VM resource is passed to its handler as a one-element list.
            resourceIdLst = new ArrayList<String>();
            resourceIdLst.add(resourceId);
            cloudResFactory = this.resMgr.getCloudResourceInstance(resourceType);

            // 根据resourceType得到对应的资源处理类
            // 如果不支持resourceType，返回null
            if(cloudResFactory == null){
                LOGGER.error("can not find resource factory resourceType is {}", resourceType);
                throw new StackException(5100003, "Can not find TemplateResourceFactory");
            }
            // The handler returns resource entries keyed by resource key, and may also return a
            // "Connections" entry holding a Set of TopoConnections.
            queryResult =
                    cloudResFactory.getResourceTopoInfo(resourceIdLst, connections, stackEnv, networkResKeyIdSet,
                            netResIdMap2NetResKey, vmResKeyMap2NetResKey, sgResKeyMap2NetResKey);
            if (null == queryResult) {
                LOGGER.error("getResourceTopoInfo failed ,query result is null.");
                throw new StackException(5100003, "getResourceTopoInfo failed ,query result is null.");
            }
            // "Connections" is removed from the handler's result before putAll, so it never
            // becomes an entry in the Resources object.
            if (queryResult.containsKey("Connections")) {
                @SuppressWarnings("unchecked")
                Set<TopoConnections> aConnection = (Set<TopoConnections>) queryResult.remove("Connections");
                resourceConnection.addAll(aConnection);
            }
            allResourceJsonMap.putAll(queryResult);
        }

        // 处理VM
        cloudResFactory = this.resMgr.getCloudResourceInstance("GM::Instance");
        // 根据resourceType得到对应的资源处理类
        // 如果不支持resourceType，返回null
        if(cloudResFactory == null){
            LOGGER.error("can not find resource factory resourceType is {}", "GM::Instance");
            throw new StackException(5100003, "Can not find TemplateResourceFactory");
        }
        // The VM handler runs even when vmIdLst is empty, and receives the network maps already
        // filled by the non-VM handlers.
        queryResult =
                cloudResFactory.getResourceTopoInfo(vmIdLst, connections, stackEnv, networkResKeyIdSet,
                        netResIdMap2NetResKey, vmResKeyMap2NetResKey, sgResKeyMap2NetResKey);
        if (null == queryResult) {
            LOGGER.error("getResourceTopoInfo failed ,query result is null.");
            throw new StackException(5100003, "getResourceTopoInfo failed ,query result is null.");
        }
        if (queryResult.containsKey("Connections")) {
            @SuppressWarnings("unchecked")
            Set<TopoConnections> aConnection =
                    (Set<TopoConnections>) queryResult.remove("Connections");
            resourceConnection.addAll(aConnection);
        }
        // Adds the VM and scaling-group to network links recorded in the shared maps, once all
        // handlers have run.
        resourceConnection.addAll(addSGVMNetworkConns(vmResKeyMap2NetResKey, sgResKeyMap2NetResKey));
        allResourceJsonMap.putAll(queryResult);

        // Scaling-group members are added only after the VM handler call, so they get instance
        // JSON from the VM service but are not passed to the GM::Instance handler.
        vmIdLst.addAll(vmIdInSGLst);
        VmInstanceInnerService vmInstanceImpl = InternalServiceFactory.newService(VmInstanceInnerService.class);
        // This result is merged last, so for any key it shares with an earlier handler result, the
        // VM service's entry replaces the earlier one.
        queryResult = vmInstanceImpl.getVMInstanceJSONInStack(vmIdLst, stackEnv);
        allResourceJsonMap.putAll(queryResult);

        JSONObject json = new JSONObject();
        // The map keys become the Resources object's keys, and connections are checked against
        // exactly this key set.
        json.accumulateAll(allResourceJsonMap);
        Set<String> resourceIdSet = json.keySet();

        // 检测并修改resourceConnection
        JSONArray connArray = checkConnections(resourceIdSet, resourceConnection);
        // The result has two members, "Resources" and "Connections". Because the object is new,
        // accumulate adds each as a plain value, not as an array.
        JSONObject result = new JSONObject();
        result.accumulate("Resources", json);
        result.accumulate("Connections", connArray);
        LOGGER.debug("[AME]Leave getReourceJson(), ReourceJson={}", result);
        return result;
    }

    /**
     * Turns each map entry into one connection from the entry's key to its value. For example,
     * {"vm1":"net1"} yields vm1 to net1. Because the inputs are maps, each VM or scaling-group key
     * contributes at most one link per map.
     */
    private Set<TopoConnections> addSGVMNetworkConns(Map<String, String> vmResKeyMap2NetResKey,
            Map<String, String> sgResKeyMap2NetResKey) {
        LOGGER.info("addSGVMNetworkConns: vmResKeyMap2NetResKey={}, sgResKeyMap2NetResKey={}",
                new Object[]{vmResKeyMap2NetResKey, sgResKeyMap2NetResKey});
        Set<TopoConnections> retur = new HashSet<TopoConnections>();
        if (vmResKeyMap2NetResKey.isEmpty() && sgResKeyMap2NetResKey.isEmpty()) {
            LOGGER.warn("addSGVMNetworkConns: vmResKeyMap2NetResKey or sgResKeyMap2NetResKey empty");
            return retur;
        }
        TopoConnections tempConn;
        // If both maps are empty, the early return above has already handled that case, so at
        // least one of these loops has entries.
        if (!vmResKeyMap2NetResKey.isEmpty()) {
            for (Map.Entry<String, String> conn : vmResKeyMap2NetResKey.entrySet()) {
                tempConn = new TopoConnections();
                tempConn.setFrom(conn.getKey());
                tempConn.setTo(conn.getValue());
                retur.add(tempConn);
            }
        }
        if (!sgResKeyMap2NetResKey.isEmpty()) {
            for (Map.Entry<String, String> conn : sgResKeyMap2NetResKey.entrySet()) {
                tempConn = new TopoConnections();
                tempConn.setFrom(conn.getKey());
                tempConn.setTo(conn.getValue());
                retur.add(tempConn);
            }
        }
        return retur;
    }

    /**
     * Returns the member VM IDs of a scaling group. A thrown exception, a null response, a
     * non-zero result or a null member list all end in StackException 5100003.
     */
    private List<String> getVmIdLstBySGId(String scalingGroupId) throws StackException {
        LOGGER.debug("Enter getVmIdLstBySGId(), scalingGroupId is : {}", scalingGroupId);
        QueryScalingGroupVMRequest request = new QueryScalingGroupVMRequest();
        request.setScalingGroupId(scalingGroupId);
        QueryScalingGroupVMResponse response = null;
        try {
            // Any exception from the remote scaling call is replaced by a StackException with code
            // 5100003, and the original exception is not attached.
            response = RemoteInstFactory.getScalingInst().queryScalingGroupVM(request);
        } catch (Exception e) {
            LOGGER.error("call IScaling. getScalingInst queryScalingGroupVM error");
            throw new StackException(5100003, "call IScaling queryScalingGroupVM failed.");
        }
        // A member list is used only when the response exists and its result is 0.
        if (null != response && response.getResult() == 0) {
            List<String> vmIdLstInSG = response.getGroupVMList();

            if (null == vmIdLstInSG) {
                LOGGER.error("Query ScalingGroupVM Failed, response.getGroupVMList() is null");
                throw new StackException(5100003,
                        "Query ScalingGroupVM Failed, response.getGroupVMList() is null");
            }
            LOGGER.debug("Leave getVmIdLstBySGId(), vmIdLst is : {}", response.getGroupVMList());
            return response.getGroupVMList();
        }
        LOGGER.error("Query ScalingGroupVM Failed");
        throw new StackException(5100003, "Query ScalingGroupVM Failed.");
    }

    /**
     * Keeps only the connections whose from and to are both keys in resourceIdSet, then converts
     * them to JSON. For example, vm1 to net1 is dropped when net1 is not a resource key. The
     * caller's set is modified in place.
     */
    private JSONArray checkConnections(Set<String> resourceIdSet,
                                       Set<TopoConnections> resourceConnection) {
        LOGGER.debug("[AME]Enter checkConnections(), resourceIdSet={}, resourceConnection={}",
                new Object[]{resourceIdSet, resourceConnection});
        String connectionFrom = null;
        String connectionTo = null;
        Iterator<TopoConnections> itr = resourceConnection.iterator();
        TopoConnections conn = null;
        // The iterator's remove is used so that entries can be dropped while the set is being
        // iterated.
        while (itr.hasNext()) {
            conn = itr.next();
            connectionFrom = conn.getFrom();
            connectionTo = conn.getTo();
            if (resourceIdSet.contains(connectionFrom) && resourceIdSet.contains(connectionTo)) {
                continue;
            }
            itr.remove();
        }
        // The array order follows the set's iteration order, so the order of connections in the
        // output is not fixed.
        JSONArray connecJsonArray = new JSONArray();
        JSONObject connJson = null;

        for (TopoConnections aConn : resourceConnection) {
            connJson = aConn.toJson();
            connecJsonArray.add(connJson);
        }

        LOGGER.debug("[AME]Leave checkConnections(), connecJsonArray={}", connecJsonArray);
        return connecJsonArray;
    }
}
