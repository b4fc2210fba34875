/*
 * Answers queries about deployed applications (stacks): topology and template data, paged
 * deployment resource reports, instance lists and single-instance details, inspection and
 * monitoring data, and the VMs of a custom application. Most public methods first read the stack
 * record through a DAO, then add data from the AME processor, the AMEImpl instance lookup,
 * StackInspectImpl or the VM adapter service, and wrap the result in a response object. The
 * instance and report queries signal failure by throwing AMEException built by
 * SSPResponseMsgFactoryImpl. The inspection, custom-app and missing-stack topology paths instead
 * return a response that carries an error code. A detailed single-instance lookup can also queue
 * an asynchronous exception-status update through ThreadPoolManger when AME returns no data for a
 * stack.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.impl.app.DescribeStackImpl;
import com.misator.ame.application.business.impl.app.StackInspectImpl;
import com.misator.ame.application.business.model.QueryStackRequest;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.ConfigImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.common.util.ThreadPoolManger;
import com.misator.ame.deployment.itfc.common.PageRequestInfo;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.common.TaskType;
import com.misator.ame.deployment.itfc.model.ResourceAttribute;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceResAttribute;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;
import com.misator.ame.deployment.itfc.stack.model.data.ResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.data.VMInstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.VmInfoInStack;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeApplicationTopoResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeDeploymentReportRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStackResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackTemplateBodyRequest;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppCurrentInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppMonitorInfoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeApplicationTopoResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeCustomAppResp;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeDeploymentReportResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStackResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackTemplateBodyResponse;
import com.misator.ame.deployment.itfc.stack.model.response.QueryAppCurrentInscpectResponce;
import com.misator.ame.deployment.itfc.stack.model.response.QueryAppInscpectResponce;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.user.itfc.IUserManager;
import com.misator.ame.vmadapter.business.impl.VmInstanceMgt;
import com.misator.ame.vmadapter.itfc.IVmAdapterInnerService;
import com.misator.ame.vmadapter.repository.db.model.VMInstanceBean;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmConfig;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class DescribeAppService extends AppCommonService{
    private final AppLogger LOGGER = AppLogger.getInstance(DescribeAppService.class);

    /**
     * DAO obtained once per service object from DaoFactory; used for the topology and custom-app
     * lookups, while the other queries go through the inherited instanceDao.
     */
    private final StackDaoImpl STACK_DAO =
            (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    private final String DELETED_APPLICATION_FLAG = "-1";

    /**
     * describeApplicationTopoResourceInfo
     */
    public DescribeApplicationTopoResourcesResponse describeApplicationTopoResourceInfo(DescribeApplicationTopoResourcesRequest request) {

        DescribeApplicationTopoResourcesRequest getTemplateBodyRequest = request;
        LOGGER.info("InstanceManager.describeTopoResource: " + getTemplateBodyRequest.toString());

        DescribeApplicationTopoResourcesResponse templateBodyRes = null;

        // getStackTemplateBody never returns null (it throws or returns a default response), so
        // the later getTemplateBody and VM-count reads are safe on AME failure and then carry an
        // empty body.
        templateBodyRes = getStackTemplateBody(getTemplateBodyRequest);
        //获取运维config信息
        List<String> users = null;
        try {
            // An AMEException here is logged and swallowed, so the response is still built with
            // users left null.
            users = getPreOperator(getTemplateBodyRequest.getInstanceID());
        } catch (AMEException e) {
            LOGGER.error("InstanceManager.describeTopoResource: get app userinfo failed.");
        }
        //获取应用信息，向stackInfo里追加VDC\VPCID\类型参数
        StackInfo stackInfo= STACK_DAO.selectByStackID(getTemplateBodyRequest.getInstanceID());
        // A missing stack returns a response holding only a result code; the template already
        // fetched from AME is discarded.
        if(stackInfo==null){
            LOGGER.error("describeApplicationTopoResourceInfo: stack not found. request={}", request);
            DescribeApplicationTopoResourcesResponse response = new DescribeApplicationTopoResourcesResponse(null,null,null);
            response.setResCode("4820015");
            return response;
        }
        //组成最终的返回结果
        DescribeApplicationTopoResourcesResponse rsp = new DescribeApplicationTopoResourcesResponse(null,templateBodyRes.getTemplateBody(),null);
        rsp.setCompress(templateBodyRes.getCompress());
        rsp.setTotalVms(templateBodyRes.getTotalVms());
        rsp.setRunningVms(templateBodyRes.getRunningVms());
        rsp.setStoppedVms(templateBodyRes.getStoppedVms());
        rsp.setResumingVms(templateBodyRes.getResumingVms());
        rsp.setUsers(users);
        rsp.setVdcId(stackInfo.getVdcID());
        rsp.setVpcId(stackInfo.getVpcId());
        rsp.setAppType(stackInfo.getCustomType());
        return rsp;
    }

    /**
     * describeReport
     */
    public DescribeDeploymentReportResponse describeDeploymentReport(
            DescribeDeploymentReportRequest request) {

        DescribeDeploymentReportRequest instanceRequest = request;
        LOGGER.info("InstanceManager.describeReport: " + instanceRequest.toString());

        DescribeDeploymentReportResponse instanceResponse = null;
        StackInfo serviceInstance = null;

        try {
            serviceInstance = instanceDao.selectByStackID(instanceRequest.getInstanceID());

            if (serviceInstance != null){

                if (!StringUtils.isEmpty(serviceInstance.getStackID())) {
                    // describeDeploymentReportCore reads the stack ID from getInstanceNum, so this
                    // copy must happen before that call.
                    instanceRequest.setInstanceNum(serviceInstance.getStackID());
                    instanceResponse = describeDeploymentReportCore(instanceRequest);
                    instanceResponse.setResCode("0");
                } else {
                    instanceResponse = new DescribeDeploymentReportResponse();
                    instanceResponse.setResCode("0");
                    instanceResponse.setTotal(0);
                    instanceResponse.setResList(new ArrayList<ResourceInfo>());
                }
            }

        } catch (AMEException e) {
            LOGGER.error("InstanceManager.describeReport: " + e.getMessage());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    e.getResponseCode(), e.getMessage()));
        } catch(Exception e){
            LOGGER.error("InstanceManager.describeReport: describeReport excetion", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820008", "describeReport excetion"));
        }

        LOGGER.info("InstanceManager.describeReport: instanceResponse={}", instanceResponse);
        return instanceResponse;
    }

    /**
     * describeInstance
     */
    public DescribeServiceInstanceResponse describeServiceInstance(
            DescribeServiceInstanceRequest request) {

        // beforeSearch is inherited and its result, not the raw request, is used for all later
        // checks and DAO calls.
        DescribeServiceInstanceRequest instanceRequest = beforeSearch(request);

        DescribeServiceInstanceResponse describeInstanceResponse = null;

        StackInfo serviceInstance = null;
        List<StackInfo> serviceInstanceList = new ArrayList<StackInfo>();

        List<InstanceInfo> instanceList = new ArrayList<InstanceInfo>();

        LOGGER.debug("InstanceManager.search: " + instanceRequest.toString());

        int totalRows = 0;

        boolean searchDetailFlag = false;

        try {
            // Query Single Instance
            if (!StringUtils.isEmpty(instanceRequest.getInstanceNum())){

                serviceInstance = instanceDao
                        .selectByStackID(instanceRequest.getInstanceNum());

                LOGGER.debug("InstanceManager.search: describeInstanceByNum(only one)");
                totalRows = 1;

                if (serviceInstance != null){
                    serviceInstanceList.add(serviceInstance);
                }
                // Flips the flag from false to true: only a lookup by instance number takes the
                // detailed path in getInstanceList and getInstanceMap.
                searchDetailFlag = !searchDetailFlag;
            } else {
                serviceInstanceList = instanceDao.describeInstances(instanceRequest);
                LOGGER.debug("InstanceManager.search: serviceInstanceList");
            }

            LOGGER.debug("serviceInstanceList is {} ", serviceInstance);

            // totalRows is recomputed from the list actually found, so a single-instance lookup
            // for an unknown ID ends up with 0 rows and an empty, successful response.
            if (null == serviceInstanceList || serviceInstanceList.isEmpty()){
                totalRows = 0;
            } else {
                totalRows = serviceInstanceList.size();
            }

            LOGGER.debug("InstanceManager.search: instancesTotalRows = " + totalRows + ", searchDetailFlag=" + searchDetailFlag);

            if (totalRows > 0) {
                LOGGER.debug("InstanceManager.search: serviceInstanceList.size = " + serviceInstanceList.size());
                getInstanceList(serviceInstanceList, instanceRequest, searchDetailFlag, instanceList);

                // getInstanceList returns early without adding anything when instanceRequest is
                // null, so an empty result here with rows present is treated as a describe
                // failure.
                if(instanceList.isEmpty()){
                    LOGGER.error("InstanceManager.search: instance describe excetion.");
                    throw new AMEException(SSPResponseMsgFactoryImpl
                            .getResponseMessage("4820003"
                                    , "instance describe excetion"));
                }
            }

            describeInstanceResponse = new DescribeServiceInstanceResponse("0");

            describeInstanceResponse.setTotalNum(totalRows);

            describeInstanceResponse.setServiceInstanceList(instanceList);

        } catch (AMEException e){
            LOGGER.error("InstanceManager.search error, instanceRequest:{}", instanceRequest);
            LOGGER.error("InstanceManager.search: " + e.getMessage());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    e.getResponseCode(), e.getMessage()));
        } catch(Exception e){
            LOGGER.error("InstanceManager.search error, instanceRequest:{}", instanceRequest);
            LOGGER.error("InstanceManager.search: describe instance exception.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820003", "describe instance exception"));
        }
        LOGGER.info("describeServiceInstance: describeInstanceResponse={}", describeInstanceResponse);
        return describeInstanceResponse;
    }

    /**
     * describeInstance
     */
    public DescribeServiceInstanceListResponse describeServiceInstanceList(
            DescribeServiceInstanceListRequest request) {

        DescribeServiceInstanceListRequest instanceRequest = request;
        LOGGER.info("InstanceManager.describeServiceInstanceList: {}",instanceRequest.toString());

        DescribeServiceInstanceListResponse describeInstanceListResponse = null;
        List<StackInfo> serviceInstanceList = null;
        List<InstanceInfo> instanceInfoList = null;

        int totalRows = 0;

        List<String> userIDList = new ArrayList<String>();
        userIDList.add(request.getCreateUserId());

        PageResultInfo pageResInfo = new PageResultInfo();

        try {
            QueryStackRequest queryStack = new QueryStackRequest(instanceRequest);

            PageRequestInfo pageInfo = null;

            int curPageNumber = instanceRequest.getFirstResult();
            int curPageSize = instanceRequest.getMaxResults();

            // Paging applies only when both first result and max results differ from -1; if either
            // is -1, no PageRequestInfo is set on the query.
            if (curPageSize != -1 && curPageNumber != -1) {
                pageInfo = new PageRequestInfo();
                pageInfo.setPageRecordsNum(curPageSize);
                pageInfo.setPageNum(curPageNumber);

                queryStack.setPageInfo(pageInfo);
            }

            // pageResInfo is an output argument here; its record amount is read after the try
            // block as totalRows.
            serviceInstanceList = instanceDao.select(queryStack, pageResInfo, userIDList);

            instanceInfoList = getInstanceResultList(serviceInstanceList, instanceRequest);

        } catch (Exception e) {
            LOGGER.error("InstanceManager.describeServiceInstanceList: DB operate, describe instance exception.",e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820003", "DB operate, describe instance exception"));
        }

        if(null != pageResInfo){
            totalRows = pageResInfo.getRecordAmount();
        }

        LOGGER.debug("InstanceManager.describeServiceInstanceList: instancesTotalRows = " + totalRows);

        describeInstanceListResponse = new DescribeServiceInstanceListResponse("0");
        describeInstanceListResponse.setTotalNum(totalRows);
        describeInstanceListResponse.setPageResult(pageResInfo);
        // instanceInfoList is null when the DAO returned no rows (see getInstanceResultList), so
        // callers must accept a null list with a total of 0.
        describeInstanceListResponse.setServiceInstanceList(instanceInfoList);
        LOGGER.debug("describeServiceInstanceList instanceList:{}", instanceInfoList);
        return describeInstanceListResponse;
    }

    /**
     * Converts each StackInfo to an InstanceInfo, attaching the admin users resolved from the
     * stack's user fields and the requesting user's ID and type, and using the stack's user ID as
     * the user name. Returns null, not an empty list, for a null or empty input.
     */
    private List<InstanceInfo> getInstanceResultList(List<StackInfo> serviceInstanceList, DescribeServiceInstanceListRequest instanceRequest) {
        if(serviceInstanceList!=null  && serviceInstanceList.size()>0){
            List<InstanceInfo> instanceInfoList = new ArrayList<InstanceInfo>();
            InstanceInfo instanceInfo = null;
            String userName=null;
            List<String> instanceNumList = new ArrayList<String>();
            for (StackInfo instance : serviceInstanceList){
                List<UserInfo> userMgr = getServiceAdmin(instance.getInstanceUser(), instance.getUserID(),
                        instanceRequest.getUserID(), instanceRequest.getUserType());
                userName = instance.getUserID();
                instanceInfo = instance.toInstanceInfo(userMgr,userName);
                instanceInfoList.add(instanceInfo);
                if (!StringUtils.isEmpty(instance.getStackID())) {
                   instanceNumList.add(instance.getStackID());
                }
            }
            return instanceInfoList;
        }
        return null;
    }

    /**
     * Returns every stored instance ID straight from instanceDao, with no filtering by user.
     */
    public List<String> getAllInstanceId() {
        return instanceDao.getAllInstanceIDs();
    }

    /**
     * getInstanceInfoByAppId
     */
    public InstanceInfo getInstanceInfoByAppId(String appId) {
        LOGGER.info("getInstanceInfoByStackId: stackId={}", appId);
        List<String> appIdList = new ArrayList<String>(1);
        appIdList.add(appId);
        DescribeServiceInstanceRequest instanceAMERequest = new DescribeServiceInstanceRequest("1");
        instanceAMERequest.setUserType("admin");
        instanceAMERequest.setPageSize(Integer.MAX_VALUE);
        //AME itfc: stackCenter 默认均为管理员权限
        instanceAMERequest.setInstanceNumList(appIdList);
        Map<String, Object> instanceInfoMap = new AMEImpl()
                .describeServiceInstance(instanceAMERequest);
        if (instanceInfoMap != null && !instanceInfoMap.isEmpty()) {
            InstanceInfo retur = null;
            // instanceID作为key
            for (Map.Entry<String, Object> e : instanceInfoMap
                    .entrySet()) {
                retur = (InstanceInfo) e.getValue();
            }
            if (retur == null) {
                LOGGER.warn("getInstanceInfoByStackId: element in instanceInfoMap is null. appId={}", appId);
            } else {
                LOGGER.info("getInstanceInfoByStackId: appName={}, orgId={}, healthStatus={}", retur.getInstanceName(), retur.getOrgID(), retur.getHealthStatus());
            }
            return retur;
        } else {
            LOGGER.warn("getInstanceInfoByStackId: instanceInfoMap null or empty. appId={}", appId);
            return null;
        }
    }

    /**
     * set health status of each instance from AME
     */
    private void setHealthStatus(
            DescribeServiceInstanceListRequest instanceRequest,
            List<InstanceInfo> instanceInfoList, List<String> instanceNumList) {

        LOGGER.info("setHealthStatus enter:instanceInfoList = {}", instanceInfoList);

        Map<String, Object> instanceInfoMap = null;

        if (instanceNumList.size() > 0) {
            DescribeServiceInstanceRequest instanceAMERequest = new DescribeServiceInstanceRequest(instanceRequest.getUserID());
            instanceAMERequest.setUserType(instanceRequest.getUserType());
            instanceAMERequest.setPageSize(instanceNumList.size());
            instanceAMERequest.setInstanceNumList(instanceNumList);
            instanceInfoMap = new AMEImpl().describeServiceInstance(instanceAMERequest);

            InstanceInfo instanceInfoTemp = null;
            boolean flag = false;

            // flag is reset for each instance so that a miss always falls through to the "--"
            // placeholder.
            for (InstanceInfo instance : instanceInfoList) {
                flag = false;
                instanceInfoTemp = (InstanceInfo) instanceInfoMap.get(instance.getInstanceID());
                if (instanceInfoTemp != null) {
                    instanceInfoTemp = (InstanceInfo) instanceInfoMap.get(instance.getInstanceID());
                    if (instanceInfoTemp != null) {
                        instance.setHealthStatus(instanceInfoTemp.getHealthStatus());
                        flag = true;
                    }
                }

                if (!flag) {
                    instance.setHealthStatus("--");
                }
            }

        } else {
            LOGGER.info("setHealthStatus : current app is not exist in ame, instanceNumList={}",instanceNumList);
            for (InstanceInfo instance : instanceInfoList) {
                    instance.setHealthStatus("--");
            }
        }
        LOGGER.info("setHealthStatus out: instanceInfoMap is {}",instanceInfoMap);
        LOGGER.info("setHealthStatus out: return instanceInfoList = {}", instanceInfoList);

    }

    /**
     * describeServiceInstance
     */
    @SuppressWarnings("unchecked")
    protected void getInstanceList(List<StackInfo> serviceInstanceList,
                                   DescribeServiceInstanceRequest instanceRequest,
                                   boolean searchDetailFlag,
                                   List<InstanceInfo> instanceList) {

        if (null == serviceInstanceList || serviceInstanceList.isEmpty() || null == instanceRequest) {
            return;
        }

        InstanceInfo instanceInfo;
        StackInfo serviceInstance;
        Map<String, Object> instanceInfoMap = null;

        // need query AME fulfill some instance info
        if(serviceInstanceList != null && !serviceInstanceList.isEmpty()){
            instanceInfoMap = getInstanceMap(serviceInstanceList, instanceRequest, searchDetailFlag);
             // getInstanceMap itself throws on a null map, so this check only covers its null
             // return for an empty list, which the guard above already excludes.
             if(null == instanceInfoMap){
                 LOGGER.error("InstanceManager getInstanceList: instanceInfoMap is null.");
                 throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                         "4820003", "get instanceInfoMap exception"));
            }

            for (Iterator<StackInfo> it = serviceInstanceList.iterator(); it
                    .hasNext();){
                serviceInstance = (StackInfo) it.next();
                if (!StringUtils.isEmpty(serviceInstance.getStackID())) {
                    instanceInfo = (InstanceInfo) instanceInfoMap.get(serviceInstance.getStackID());
                    // Without searchDetailFlag the map is always empty, so every stack with an ID
                    // lands here and takes its status from the DB. With the flag, a stack AME does
                    // not return is shown as EXCEPTION unless it is being unsubscribed.
                    if (instanceInfo == null) {

                        instanceInfo = new InstanceInfo();
                        // A stack under UNSUBSCRIBE keeps its DB status even in detail mode,
                        // because its absence from AME does not lead to the EXCEPTION status.
                        if (TaskType.UNSUBSCRIBE == serviceInstance.getOperateType()){
                            instanceInfo.setInstanceStatus(serviceInstance.getStackStatus());
                        } else if (searchDetailFlag) {
                            instanceInfo.setInstanceStatus(StackStatus.EXCEPTION);
                            // The status is marked on the response first and written back
                            // asynchronously, so the caller does not wait for the update.
                            updateInstanceExceptionStatus(searchDetailFlag, serviceInstance.getStackID());
                        } else {
                            instanceInfo.setInstanceStatus(serviceInstance.getStackStatus());
                        }

                        instanceInfo.setStackCreatePercent("");

                    } else {
                        // The InstanceInfo object from AME is modified in place: its status and
                        // create percent are overwritten with the DB values, and the fields set
                        // below replace whatever AME supplied.
                        instanceInfo.setInstanceStatus(serviceInstance.getStackStatus());
                        instanceInfo.setStackCreatePercent(serviceInstance.getStackCreatePercent());
                    }
                } else {
                    instanceInfo = new InstanceInfo();
                    instanceInfo.setInstanceStatus(serviceInstance.getStackStatus());
                    instanceInfo.setStackCreatePercent("");
                    instanceInfo.setCreationEndTime(serviceInstance.getCreationEndTime());
                }
                instanceInfo.setCreationStartTime(serviceInstance.getCreationBeginTime());

                instanceInfo.setInstanceID(serviceInstance.getStackID());
                instanceInfo.setInstanceName(serviceInstance.getStackName());
                instanceInfo.setOrgID(serviceInstance.getOrgID());
                instanceInfo.setOrgVDCID(serviceInstance.getVdcID());
                instanceInfo.setVpcID(serviceInstance.getVpcId());
                instanceInfo.setDescription(serviceInstance.getDescription());
                instanceInfo.setCreator(serviceInstance.getUserID());
                // Health status always comes from the DB row, overriding any value AME returned in
                // the matched object.
                instanceInfo.setHealthStatus(serviceInstance.getHealtyStatus());

                setInstanceInfo(instanceRequest, instanceInfo, serviceInstance);

                instanceList.add(instanceInfo);
            }
        }
    }

    /**
     * Builds the map of live instance data keyed by stack ID. Only in detail mode are the
     * non-empty stack IDs collected and sent to AMEImpl.describeServiceInstance. Otherwise, or
     * when no stack has an ID, an empty map is returned without calling AME. Returns null only for
     * a null or empty list, and throws 4820003 if AME returns null.
     */
    private Map<String, Object> getInstanceMap(List<StackInfo> serviceInstanceList,
            DescribeServiceInstanceRequest instanceRequest,
            boolean searchDetailFlag) {

        Map<String, Object> instanceInfoMap = null;

        if (serviceInstanceList != null && !serviceInstanceList.isEmpty()) {
            LOGGER.debug("InstanceManager.getInstanceMap: native DB serviceInstanceList.size() = "
                                 + serviceInstanceList.size() + ", searchDetailFlag=" + searchDetailFlag);
            List<String> instanceNumList = new ArrayList<String>();
            if (searchDetailFlag) {
                for (StackInfo serviceInstance : serviceInstanceList) {
                    if (!StringUtils.isEmpty(serviceInstance.getStackID())) {
                        instanceNumList.add(serviceInstance.getStackID());
                    }
                }
            }

            if (instanceNumList.size() > 0) {
                // This overwrites the instance number list on the caller's request object, which
                // is then passed as is to AMEImpl.
                instanceRequest.setInstanceNumList(instanceNumList);
                instanceInfoMap = new AMEImpl().describeServiceInstance(instanceRequest);
            } else {
                instanceInfoMap = new HashMap<String, Object>();
            }

            if(instanceInfoMap == null){
                LOGGER.error("InstanceManager.getInstanceMap: instanceInfoMap is null.");
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                        "4820003", "instanceInfoMap is null"));
            }
        }
        return instanceInfoMap;
    }

    /**
     * Queues an InstanceStatusExceptionProcessor that records the EXCEPTION status for one stack,
     * with a reason text for each locale read from ConfigImpl under the keys zh_CN and en_US. Does
     * nothing when searchDetailFlag is false. A failure to submit the task is logged and not
     * thrown, so the describe call still succeeds.
     */
    private void updateInstanceExceptionStatus(boolean searchDetailFlag,
                                               String instanceID) {
        InstanceStatusExceptionProcessor instanceProcessor = null;

        if (searchDetailFlag) {
            Map<String, String> reasonMap = new HashMap<String, String>();
            reasonMap.put("zh_CN",ConfigImpl.getApplicationStatusExceptionZHCN());
            reasonMap.put("en_US",ConfigImpl.getApplicationStatusExceptionENUS());
            instanceProcessor = new InstanceStatusExceptionProcessor(instanceID,
                                                                     StackStatus.EXCEPTION,
                                                                     reasonMap);

            if (instanceProcessor != null) {
                try {
                    ThreadPoolManger.execute(instanceProcessor);
                    LOGGER.debug("InstanceManager.updateInstanceExceptionStatus: ThreadPoolManger execute a Processor. instanceID = " + instanceID);
                } catch (Exception e) {
                    LOGGER.error("InstanceManager.updateInstanceExceptionStatus: ThreadPoolManger execute a Processor exception.", e);
                }
            }
        }
    }

    /**
     * Attaches the admin users resolved from the stack's own user fields and the requesting user,
     * and copies the stack's status reason.
     */
    private void setInstanceInfo(
            DescribeServiceInstanceRequest instanceRequest,
            InstanceInfo instanceInfo, StackInfo serviceInstance) {
        instanceInfo.setUserInfo(getServiceAdmin(
                serviceInstance.getInstanceUser(), serviceInstance.getUserID(),
                instanceRequest.getUserID(), instanceRequest.getUserType()));
        instanceInfo.setStackStatusReason(serviceInstance.getStackStatusReason());
    }

    /**
     * describeReportCore
     *
     * @param instanceRequest
     */
    private DescribeDeploymentReportResponse describeDeploymentReportCore(
            DescribeDeploymentReportRequest instanceRequest) {

        if (instanceRequest == null) {
            LOGGER.info("AMEImpl.describeDeploymentReport: instanceRequest is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820008",
                                                                                "instanceRequest is null"));
        }

        LOGGER.info("AMEImpl.describeDeploymentReport: " + instanceRequest.toString());

        DescribeDeploymentReportResponse result = new DescribeDeploymentReportResponse();

        DescribeStackResourcesRequest describeResourcesRequest = new DescribeStackResourcesRequest(
                instanceRequest.getUserID(), instanceRequest.getUserType());
        describeResourcesRequest.setStackID(instanceRequest.getInstanceNum());


        LOGGER.debug("AMEImpl.describeDeploymentReport: AME's DescribeStackResourcesRequest, userID = " + describeResourcesRequest.getUserID() +
                             ", userType = " + describeResourcesRequest.getUserRole() +
                             ", instanceNum = " + describeResourcesRequest.getStackID());
        DescribeStackResourcesResponse describeStackResourcesResponse = null;
        List<ResourceInfo> resourceInfoList = null;

        try {
            LOGGER.info("AMEImpl.describeDeploymentReport: start");
            // processor is inherited; a null response and a non-zero result are both treated as
            // AME failures.
            describeStackResourcesResponse = processor.describeStackResources(describeResourcesRequest);
            LOGGER.info("AMEImpl.describeDeploymentReport: end");

            if (describeStackResourcesResponse == null) {
                LOGGER.error("AMEImpl.describeDeploymentReport: AME no response.");
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005",
                                                                                    "AME no response"));
            } else if (describeStackResourcesResponse.getResult() != 0) {
                LOGGER.error("AMEImpl.describeDeploymentReport: AME return result = " + describeStackResourcesResponse.getResult());
                throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005",
                                                                                    "Error in AME"));
            } else {

                resourceInfoList = getResourceInfoList(describeStackResourcesResponse.getStackResources());

                // A null list (AME returned no resource list) and an empty list both produce an
                // empty report with total 0.
                if (resourceInfoList == null || resourceInfoList.isEmpty()) {
                    result.setResList(new ArrayList<ResourceInfo>());
                    result.setTotal(0);
                    LOGGER.info("AMEImpl.describeDeploymentReport: no resource report. app={}", describeResourcesRequest.getStackID());
                    return result;
                }

                // 计算按分页，资源条目数
                int total = resourceInfoList.size();
                List<ResourceInfo> reports = new ArrayList<ResourceInfo>();
                // limit is the page size: with 10 resources, offset 4 and limit 6 this returns
                // items 4 to 9. An offset at or above the end returns an empty page. Negative
                // values are clamped to 0.
                int limit = Math.max(instanceRequest.getLimit(), 0);
                int offset = Math.max(instanceRequest.getOffset(), 0);
                // The sum is done in long so that a large offset plus limit cannot overflow int;
                // for example offset 5 and limit Integer.MAX_VALUE with 8 resources gives
                // upperIndex 8.
                int upperIndex = (int) Math.min((long) offset + limit, resourceInfoList.size());

                for (int i = offset; i < upperIndex; i++) {
                    reports.add(resourceInfoList.get(i));
                }
                LOGGER.info("AMEImpl.describeDeploymentReport: reports={}", reports);

                result.setTotal(total);
                result.setResList(reports);
                return result;
            }
        } catch (Exception e) {
            LOGGER.error("AMEImpl.describeDeploymentReport: exception occurs when invoking AME.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005",
                                                                                "exception occurs when invoking AME"));
        }
    }

    /**
     * Maps AME's StackResourceInfo objects to ResourceInfo objects one for one, in the same order.
     * Metadata attributes are copied into new objects only when present. The status is converted
     * with getResourceStatus, which throws on a null or unknown status. Returns null for a null
     * input.
     */
    private List<ResourceInfo> getResourceInfoList(
            List<StackResourceInfo> stackResourceInfoList) {

        if (stackResourceInfoList == null) {
            return null;
        }

        List<ResourceInfo> instanceEventInfoList = new ArrayList<ResourceInfo>();

        ResourceInfo resourceInfo = null;
        String temp = null;
        for (StackResourceInfo stackResourceInfo : stackResourceInfoList) {
            resourceInfo = new ResourceInfo();
            resourceInfo.setCreateBeginTime(stackResourceInfo
                                                .getCreateBeginTime());
            resourceInfo.setCreateEndTime(stackResourceInfo.getCreateEndTime());
            resourceInfo.setDescription(stackResourceInfo.getDescription());

            if (stackResourceInfo.getMedaDate() != null) {
                resourceInfo
                        .setMedaDate(getInstanceResAttribute(stackResourceInfo
                                                                     .getMedaDate()));
            }

            resourceInfo.setPhysicalResourceID(stackResourceInfo
                                                       .getPhysicalResourceID());
            resourceInfo.setResourceStatus(getResourceStatus(stackResourceInfo
                                                                     .getResourceStatus()));
            resourceInfo.setResourceStatusReason(stackResourceInfo
                                                         .getResourceStatusReason());

            temp = stackResourceInfo.getResourceType();
            // Removes every occurrence of the upper- and lower-case prefix, so a type "GM::VM" is
            // reported as "VM". Mixed-case forms such as "Gm::" are left unchanged.
            temp = temp.replaceAll("GM::", "");
            temp = temp.replaceAll("gm::", "");

            resourceInfo.setResourceType(temp);
            resourceInfo.setStackID(stackResourceInfo.getStackID());
            resourceInfo.setStackResourceName(stackResourceInfo
                                                      .getStackResourceName());
            resourceInfo.setStackStatusErrorCode(stackResourceInfo
                                                         .getStackStatusErrorCode());

            instanceEventInfoList.add(resourceInfo);
        }
        return instanceEventInfoList;
    }

    /**
     * Copies each attribute's name, type and value into a new ResourceAttribute, so the returned
     * list shares no attribute objects with AME's list.
     */
    private InstanceResAttribute getInstanceResAttribute(
            StackResAttribute stackResAttribute) {
        InstanceResAttribute instanceResAttribute = new InstanceResAttribute();
        List<ResourceAttribute> attrs = stackResAttribute.getAttributes();
        List<ResourceAttribute> attributeList = new ArrayList<ResourceAttribute>();
        ResourceAttribute ra;
        for(ResourceAttribute r : attrs){
            ra = new ResourceAttribute();
            ra.setName(r.getName());
            ra.setType(r.getType());
            ra.setValue(r.getValue());
            attributeList.add(ra);
        }

        instanceResAttribute.setAttributes(attributeList);

        return instanceResAttribute;
    }

    /**
     * Maps AME's StackResourceStatus to the ResourceStatus with the same name, comparing ordinals
     * within the StackResourceStatus enum, which is the same as comparing the constants. Nine
     * create, delete and update states are handled. Any other constant throws 4820013 and null
     * throws 4820004; in describeDeploymentReportCore both end up as 4820005.
     */
    private ResourceStatus getResourceStatus(
            StackResourceStatus resourceStatus) {

        if (resourceStatus != null) {
            LOGGER.debug("AMEImpl.getResourceStatus: AME return resourceStatus = " + resourceStatus.name());
            if (resourceStatus.ordinal() == StackResourceStatus.CREATE_IN_PROGRESS
                    .ordinal()) {
                return ResourceStatus.CREATE_IN_PROGRESS;
            } else if (resourceStatus.ordinal() == StackResourceStatus.CREATE_FAILED
                    .ordinal()) {
                return ResourceStatus.CREATE_FAILED;
            } else if (resourceStatus.ordinal() == StackResourceStatus.CREATE_COMPLETE
                    .ordinal()) {
                return ResourceStatus.CREATE_COMPLETE;
            } else if (resourceStatus.ordinal() == StackResourceStatus.DELETE_IN_PROGRESS
                    .ordinal()) {
                return ResourceStatus.DELETE_IN_PROGRESS;
            } else if (resourceStatus.ordinal() == StackResourceStatus.DELETE_FAILED
                    .ordinal()) {
                return ResourceStatus.DELETE_FAILED;
            } else if (resourceStatus.ordinal() == StackResourceStatus.DELETE_COMPLETE
                    .ordinal()) {
                return ResourceStatus.DELETE_COMPLETE;
            } else if (resourceStatus.ordinal() == StackResourceStatus.UPDATE_IN_PROGRESS
                    .ordinal()) {
                return ResourceStatus.UPDATE_IN_PROGRESS;
            } else if (resourceStatus.ordinal() == StackResourceStatus.UPDATE_FAILED
                    .ordinal()) {
                return ResourceStatus.UPDATE_FAILED;
            } else if (resourceStatus.ordinal() == StackResourceStatus.UPDATE_COMPLETE
                    .ordinal()) {
                return ResourceStatus.UPDATE_COMPLETE;
            }

            LOGGER.error("AMEImpl.getResourceStatus: AME return unexpected resource status.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820013",
                                                                                "AME return unexpected resource status"));
        } else {
            LOGGER.error("AMEImpl.getResourceStatus: AME return resourceStatus is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820004",
                                                                                "AME return stackStatus is null"));
        }
    }

    /**
     * describe topology + resource
     */
    @SuppressWarnings("unchecked")
    private DescribeApplicationTopoResourcesResponse getStackTemplateBody(DescribeApplicationTopoResourcesRequest request) {

        if (request == null) {
            LOGGER.error("AMEImpl.getStackTemplateBody(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800001"));
        }

        IUserManager userMgt = null;
        try {
            userMgt = InternalServiceFactory.newService(IUserManager.class);
        } catch (StackException e1) {
            LOGGER.error("InternalServiceFactory.newService(IUserManager.class) error, return null");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000"));
        }

        if (userMgt == null) {
            LOGGER.error("InternalServiceFactory.newService(IUserManager.class) error, return null");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800000"));
        }

        String userRole;


            // stackCenter is admin auth
            userRole = "admin";


        GetStackTemplateBodyRequest templateRequest =
                new GetStackTemplateBodyRequest(request.getUserID(),
                        userRole, request.getInstanceID() );

        // The empty string body and empty map are the values the caller sees when AME fails, since
        // the setters below run only on success.
        DescribeApplicationTopoResourcesResponse res = new DescribeApplicationTopoResourcesResponse(null,"",new HashMap<>());

        try {
            GetStackTemplateBodyResponse templateResponse =
                    processor.getStackTemplateBody(templateRequest);

            if (templateResponse == null) {
                LOGGER.error("AMEImpl.getStackTemplateBody: AME no response.");
            } else if (templateResponse.getResult() != 0) {
                LOGGER.error("AMEImpl.getStackTemplateBody: AME return result = " + templateResponse.getResult());
            } else {
                res.setTemplateBody(templateResponse.getTemplateBody());
                res.setCompress(templateResponse.getCompress());
                res.setTotalVms(templateResponse.getTotalVms());
                res.setRunningVms(templateResponse.getRunningVms());
                res.setStoppedVms(templateResponse.getStoppedVms());
                res.setResumingVms(templateResponse.getResumingVms());
            }
        } catch (Exception e) {
            LOGGER.error("AMEImpl.getStackTemplateBody: exception occurs when invoking AME.", e);
        }

        return res;
    }

        /**
     * getStackCapabilityInspect
     *
     * @param request
     */
    public QueryAppInscpectResponce getStackCapabilityInspect(QueryAppInspectRequest request) {
        LOGGER.debug("Enter getStackCapabilityInspect, resquest is :{}", request);
        QueryAppInscpectResponce response = new QueryAppInscpectResponce();

        if (null == request) {
            LOGGER.error("getStackCapabilityInspect failed ,request is null");
            response.setResCode(String.valueOf(5100004));
            return response;
        }

        List<QueryAppInspectInfo> queryResult = null;
        try {
            queryResult = new StackInspectImpl().getStackCapabilityInspect(request);
        } catch (StackException e) {
            LOGGER.error("getStackCapabilityInspect failed ,request is :{}", request);
            LOGGER.error("getStackCapabilityInspect failed ,StackException is ", e);
            response.setResCode(String.valueOf(e.getErrorCode()));
            return response;
        }

        if (null == queryResult) {
            LOGGER.error("getStackCapabilityInspect failed ,request is :{}", request);
            LOGGER.error("getStackCapabilityInspect failed ,queryResult is null.");
            response.setResCode(String.valueOf(5100003));
            return response;
        }

        response.setItems(queryResult);
        response.setTotal(queryResult.size());

        LOGGER.debug("Leave getStackCapabilityInspect, response is :{}", response);
        return response;
    }

    /**
     * getStackCurrentInspect
     *
     * @param queryAppCurrentInspectRequest
     */
    public QueryAppCurrentInscpectResponce getStackCurrentInspect(QueryAppCurrentInspectRequest queryAppCurrentInspectRequest) {
        LOGGER.debug("Enter getStackCurrentInspect, resquest is :{}", queryAppCurrentInspectRequest);
        QueryAppCurrentInscpectResponce response = new QueryAppCurrentInscpectResponce();

        if (null == queryAppCurrentInspectRequest) {
            LOGGER.error("getStackCurrentInspect failed ,request is null");
            response.setResCode(String.valueOf(5100004));
            return response;
        }

        Map<QueryAppMetriName, List<VmInfoInStack>> queryResult = null;
        try {
            queryResult = new StackInspectImpl().getStackCurrentInspect(queryAppCurrentInspectRequest);
        } catch (StackException e) {
            LOGGER.error("getStackCurrentInspect failed ,request is :{}", queryAppCurrentInspectRequest);
            LOGGER.error("getStackCurrentInspect failed ,StackException is ", e);
            response.setResCode(String.valueOf(e.getErrorCode()));
            return response;
        }

        if (null == queryResult) {
            LOGGER.error("getStackCurrentInspect failed ,request is :{}", queryAppCurrentInspectRequest);
            LOGGER.error("getStackCurrentInspect failed ,queryResult is null.");
            response.setResCode(String.valueOf(5100003));
            return response;
        }
        response.setInspectDataInfo(queryResult);

        LOGGER.debug("Leave getStackCurrentInspect, response is :{}", response);
        return response;
    }

    /**
     * 返回应用监控信息
     * @param request
     */
    public DescribeAppMonitorInfoResponse getStackMonitorInfo(QueryAppInspectRequest request) {
        if (null == request) {
            LOGGER.error("checkRequestValid failed, request is null");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800001"));
        }

        if (StringUtils.isEmpty(request.getInstanceNum())) {
            LOGGER.error("checkRequestValid failed, request is :{}", request);
            LOGGER.error("checkRequestValid failed, request.getStackId() is invalid");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4800001"));
        }

        String stackId = request.getInstanceNum();
        StackInfo stackInfo = instanceDao.selectByStackID(stackId);
        if (null == stackInfo) {
            LOGGER.error("getStackCurrentInspect failed, stack is not exist, stackId is :{}", stackId);
            throw new AMEException(SSPResponseMsgFactoryImpl
                    .getResponseMessage("4820015", "stack is not exist"));
        }

        DescribeAppMonitorInfoResponse response = new StackInspectImpl().getStackMonitorInspect(request);
        InstanceInfo instanceInfo = response.getStackInfo();
        if(null != instanceInfo){
            // The creator name is set to the same value as the creator field; no separate name
            // lookup is done here.
            instanceInfo.setCreatorName(instanceInfo.getCreator());
        }

        return response;
    }

    /**
     * 返回自定义应用的基本信息
     *
     * @param stackID
     */
    public DescribeCustomAppResp describeCustomApp(String stackID)
    {
        LOGGER.info("describeCustomApp: stackID = {}", stackID);

        DescribeCustomAppResp response = new DescribeCustomAppResp();

        //Check stackID
        if (StringUtils.isEmpty(stackID))
        {
            LOGGER.error("describeCustomApp: stackID null");
            response.setResult(5100001);
            return response;
        }

        StackInfo stack = STACK_DAO.selectByStackID(stackID);
        if (stack == null)
        {
            LOGGER.error("describeCustomApp: stack not found. stackID={}", stackID);
            response.setResult(5102001);
            return response;
        }

        response.setAppId(stack.getStackID());
        response.setAppName(stack.getStackName());
        response.setDescription(stack.getDescription());
        response.setVpcId(stack.getVpcId());

        List<String> stackIDList = new ArrayList<String>();
        stackIDList.add(stackID);

        //为自定义应用描述信息添加应用logo图标
        try {
            Map<String, String> stackPictures = STACK_DAO.getAppPicture(stackIDList);
            // The picture is set only when the DAO map holds a value for this stack; a missing
            // entry leaves the field unset.
            if (stackPictures.get(stackID) != null) {
                response.setPicture(stackPictures.get(stackID));
            }
        }  catch (StackException e1){
            LOGGER.error("describeCustomApp: StackException e1", e1);
        }

        //为自定义应用描述信息添加应用下的虚机信息
        try {
            // The keys of this map are VM instance IDs and the values their start order; the key
            // set drives both the bean lookup and the detail query below.
            Map<String, Integer> vmIdStartOrderMap = getAllVmIDStartOrderMap(stackID);
            Set<String> vmIdKeySet = vmIdStartOrderMap.keySet();
            List<String> vmIDList = new ArrayList<String>(vmIdKeySet);
            IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
            List<VMInstanceBean> vmBeans = vmAdapterService.getVMListByVMInstanceIDs(vmIDList);
            List<VMInstanceInfo> vmInfos = new ArrayList<VMInstanceInfo>();
            // The list is attached before it is filled, so if a later step throws StackException
            // the response still holds the VMs added up to that point.
            response.setVms(vmInfos);
            for (VMInstanceBean bean : vmBeans)
            {
                // The start order is looked up by the bean's instance ID; the last constructor
                // argument is null here and the IP is filled in from the VM details later.
                VMInstanceInfo e = new VMInstanceInfo(bean.getVmInstanceId(), bean.getVmRid(), bean.getVmName(), bean.getDescription(), vmIdStartOrderMap.get(bean.getVmInstanceId()), null);
                vmInfos.add(e);
            }

            // The returned map is keyed by VM instance ID, which is how entries are matched back
            // to the VMInstanceInfo list below; null values are skipped.
            Map<String, VmInfo> vmDetailInfo = VmInstanceMgt.queryVmLstInfo(vmIDList,"1", stackID);

            for (Map.Entry<String, VmInfo> entry : vmDetailInfo.entrySet())
            {
                String vmInstanceId = entry.getKey();
                VmInfo vmInfo = entry.getValue();
                if (vmInfo == null)
                {
                    continue;
                }
                String ip = getVMIpAddr(vmInfo);
                String rid = vmInfo.getRid();
                String hypervisorId = Long.toString(vmInfo.getHypervisorId());
                // The RID is prefixed with the hypervisor ID and a "$" separator, so hypervisor 12
                // and RID "abc" give "12$abc".
                String assembledRid = hypervisorId + "$" + rid;

                //需要补充虚机ip/rid信息
                VMInstanceInfo vmInstance = getVMInstanceInfo(vmInstanceId, vmInfos);
                // A VM that has detail data but no matching bean entry in vmInfos is skipped.
                if (vmInstance == null)
                {
                    continue;
                }
                vmInstance.setRid(assembledRid);
                vmInstance.setIp(ip);
            }

        }  catch (StackException e2){
            LOGGER.error("describeCustomApp: StackException e2", e2);
        }
        LOGGER.info("describeCustomApp: response={}", response);
        return response;
    }

    /**
     * Joins the IPs of all NICs of the VM with ";". For NICs with IPs A and B it returns "A;B". A
     * null VM, config or NIC list, or an empty NIC list, gives an empty string.
     */
    private String getVMIpAddr(VmInfo vmInfo) {
        StringBuilder retur = new StringBuilder();
        if (vmInfo == null)
        {
            return retur.toString();
        }

        if (vmInfo.getVmConfig() == null)
        {
            return retur.toString();
        }

        VmConfig vmConfig = vmInfo.getVmConfig();
        if (vmConfig.getNics() == null || vmConfig.getNics().isEmpty())
        {
            return retur.toString();
        }

        List<Nic> nics = vmConfig.getNics();
        for (Nic e : nics)
        {
            retur.append(e.getIp()).append(";");
        }
        // 去掉最后一个;
        retur.deleteCharAt(retur.length() - 1);
        return retur.toString();
    }

    /**
     * Linear search returning the first entry whose instance ID equals the given one; null for an
     * empty ID, an empty list or no match.
     */
    private VMInstanceInfo getVMInstanceInfo(String instanceId, List<VMInstanceInfo> vmInfos) {
        if (StringUtils.isEmpty(instanceId))
        {
            return null;
        }

        if (vmInfos == null || vmInfos.isEmpty())
        {
            return null;
        }

        for (VMInstanceInfo info : vmInfos)
        {
            if (instanceId.equals(info.getInstanceId()))
            {
                return info;
            }
        }

        return null;
    }

    /**
     * Maps every VM of a stack to its start order. The stack's VM RIDs come from DescribeStackImpl
     * and are passed to the VM adapter, whose result is returned as is. An empty stack ID or a
     * StackException gives an empty map, so callers such as describeCustomApp can read the key set
     * without a null check on those paths.
     */
    public Map<String, Integer> getAllVmIDStartOrderMap(String stackID) {
        if (StringHelper.isNullOrEmpty(stackID)) {
            LOGGER.error("getAllVmIdInStack error, stackID is null");
            return new HashMap<String, Integer>(0);
        }
        LOGGER.debug("Enter getAllVmIdInStack. stackID:{}",stackID);
        Map<String, Integer> retur = null;
        try{
            List<String> vmIDList = new DescribeStackImpl().getVmRidByStackId(stackID);
            IVmAdapterInnerService vmAdapterService = InternalServiceFactory.newService(IVmAdapterInnerService.class);
            retur = vmAdapterService.getVMInstanceIdOrderMap(vmIDList);
        } catch (StackException e) {
            LOGGER.error("getAllVmIdInStack error, call DescribeStackImpl().getVmRidByStackId exception.",e);
            return new HashMap<String, Integer>(0);
        }
        LOGGER.debug("getAllVmIDStartOrderMap: retur={}", retur);
        return retur;
    }

    /**
     * 根据orgId查询应用源信息（自定义应用）
     * @param orgId
     */
    public List<InstanceInfo> queryAppByOrgId(String orgId) {
        return null;
    }
}
