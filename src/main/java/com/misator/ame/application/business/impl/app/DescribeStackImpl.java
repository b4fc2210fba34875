/*
 * Answers three read queries about stacks: a paged stack listing, the resources of one stack, and
 * per-stack VM health counts. Each entry method checks its request, puts a result code into a new
 * response through the inherited setResponse, and returns that response instead of throwing.
 * Resource lookup merges rows from the scaling-group service, the VM instance table and the
 * port-group service. It then asks each resource type's ICloudResource to describe the resource,
 * but only when the request filters by physical ID or resource key. Health counts match the VMs
 * reported for a stack name against the stack's own GM::Instance resources, mapped to rids, so
 * only VMs recorded for that stack are counted.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.itfc.ICloudResourceManager;
import com.misator.ame.application.business.model.QueryStackRequest;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.common.StackResAttribute;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackHealthInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStackResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksHealthStatusRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStackResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksHealthStatusResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.scalinggroup.itfc.IScalingGroupInnerService;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.ame.vmadapter.repository.VmInstanceDBAccessor;
import com.misator.ame.vminstance.service.VmInstanceInnerServiceImpl;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public class DescribeStackImpl extends StackCommonOperate {
    private final AppLogger LOGGER = AppLogger.getInstance(DescribeStackImpl.class);

    /**
     * Maps a resource type string to the ICloudResource handler that setResourceDetail uses to
     * describe each resource.
     */
    private ICloudResourceManager resMgr = CloudResourceManagerImpl.getInstance();

    /**
     * Map keys read from each row returned by selectResourceByStackId in getVMIdBeyondSG; they
     * must match the keys the DAO puts in those rows.
     */
    private final String RESOURCE_TYPE = "resourcetype";

    private final String RESOURCE_ID = "resourceid";

    /**
     * 描述指定堆栈的详细信息。
     * 
     * @param request
     * @return
     */
    DescribeStacksResponse describeStacksImpl(DescribeStacksRequest request) {
        LOGGER.debug("Enter describeStacksImpl");
        DescribeStacksResponse response = new DescribeStacksResponse();
        // A null request, or one that fails its own check(), returns at once with only an error
        // code and no stacks.
        if (null == request || !request.check()) {
            setResponse(response, 5100001);
            LOGGER.error("Request is null or userID is invalid!");
            return response;
        }
        // Page info is optional. A negative page number or page size is rejected, while zero goes
        // through to the DAO unchanged.
        if (null != request.getPageInfo()) {
            if (request.getPageInfo().getPageNum() < 0) {
                setResponse(response, 5100002);
                LOGGER.error("Invalid page number = {}", request.getPageInfo().getPageNum());
                return response;
            }
            if (request.getPageInfo().getPageRecordsNum() < 0) {
                setResponse(response, 5100002);
                LOGGER.error("Invalid page size = {}", request.getPageInfo().getPageRecordsNum());
                return response;
            }
        }

        QueryStackRequest req = new QueryStackRequest(request);
        // pageResInfo is created empty, handed to select, and later placed in the response as the
        // same object.
        PageResultInfo pageResInfo = new PageResultInfo();
        List<StackInfo> infos = null;
        try {
            infos = STACK_DAO.select(req, pageResInfo, null);
        } catch (DBOperatorException e) {
            // On either exception infos stays null, so the success block below is skipped and the
            // error code set here is what the caller gets.
            setResponse(response, 5100003);
            LOGGER.error("Database operation error!", e);
        } catch (StackException e) {
            setResponse(response, e.getErrorCode());
            LOGGER.error("Database operation error!", e);
        }

        // Success depends only on a non-null result, so an empty list still yields code 0 with an
        // empty stack list.
        if (null != infos) {
            response.setStacks(infos);
            response.setPageResultInfo(pageResInfo);
            setResponse(response, 0);
        }

        LOGGER.info("Leave describeStacksImpl(), response={}, response.getStacks={}",
                new Object[]{response, response.getStacks()});
        return response;

    }

    /**
     * 描述指定堆栈的资源详细信息。
     * 
     * @param request
     * @return
     */
    DescribeStackResourcesResponse describeStackResourcesImpl(DescribeStackResourcesRequest request) {
        LOGGER.info("Enter method describeStackResourcesImpl");
        DescribeStackResourcesResponse response = new DescribeStackResourcesResponse();

        if (null == request || !request.check()) {
            LOGGER.error("request is null or stackid is invalid!");
            setResponse(response, 5100001);
            return response;
        }
        List<StackResourceInfo> lstStackResource = null;
        try {
            // Any exception from the three-source merge, checked or unchecked, is turned into code
            // 5100003 and no resources are returned.
            lstStackResource = getStackResources(request.getStackID(), request.getPhysicalResourceID(),
                    request.getStackResourceKey(), request.getStackResourceName());
        } catch (Exception e) {
            LOGGER.error("select stack resource error.", e);
            setResponse(response, 5100003);
            return response;
        }
        if (null == lstStackResource) {
            LOGGER.error("select stack lstStackResource is null.");
            setResponse(response, 5100003);
            return response;
        }
        // The success code is set before the detail pass. If that pass throws, the code is
        // overwritten with the exception's code and the resource list is not attached.
        setResponse(response, 0);

        // 逐个资源进行描述
        if (!StringHelper.isNullOrEmpty(request.getPhysicalResourceID())
                || !StringHelper.isNullOrEmpty(request.getStackResourceKey())) {
            // Details are fetched only when the request narrows by physical ID or resource key, so
            // a query by stack ID or name alone returns the plain rows without one describe call
            // per resource.
            try {
                setResourceDetail(lstStackResource, request);
            } catch (StackException e) {
                LOGGER.error("set resource detail error occured.", e);
                setResponse(response, e.getErrorCode());
                return response;
            }

        }
        response.setStackResources(lstStackResource);
        LOGGER.debug("Exit method describeStackResourcesImpl, stackResources={}", response.getStackResources());
        return response;
    }

    /**
     * 查询堆栈的健康状态信息
     * 
     * @param request
     * @return
     */
    public DescribeStacksHealthStatusResponse describeStacksHealthStatusImpl(DescribeStacksHealthStatusRequest request) {
        LOGGER.debug("Enter describeStacksHealthStatusImpl");
        DescribeStacksHealthStatusResponse rsp = new DescribeStacksHealthStatusResponse();

        // 检查请求是否为null
        if (null == request) {
            LOGGER.error("DescribeStacksHealthStatusRequest is null");
            setResponse(rsp, 5100004);
            return rsp;
        }

        // A null list is rejected, but an empty list passes and yields an empty health list with
        // result 0.
        List<String> stackIdLst = request.getStackIDList();
        // 检查stackId列表是否为null
        if (null == stackIdLst) {
            LOGGER.error("Missing required stackIdLst, stackIdLst is null. ");
            setResponse(rsp, 5100001);
            return rsp;
        }

        // 根据stackId列表获取堆栈健康信息
        List<StackHealthInfo> stackHealthInfoLst = null;
        try {
            // Any StackException from the per-stack loop drops the whole answer; partial health
            // info is never returned.
            stackHealthInfoLst = getStackHealthInfoLst(stackIdLst);
        } catch (StackException e) {
            LOGGER.error("getStackstackResUsageInfoLst failed. ", e);
            setResponse(rsp, e.getErrorCode());
            return rsp;
        }

        rsp.setStacksHealthInfoLst(stackHealthInfoLst);
        rsp.setResult(0);

        LOGGER.debug("Leave describeStacksHealthStatus, response is :{}", rsp);
        return rsp;

    }

    /**
     * Merges resource rows for one stack in a fixed order: scaling groups, then VM instances, then
     * port groups. Each source applies the filters itself, but the scaling-group call gets no
     * resource name. A null from any source is skipped, so the result is a new list that may be
     * empty. An empty stackId throws before any source is queried.
     */
    private List<StackResourceInfo> getStackResources(String stackId, String phyResourceId, String resourceKey,
            String resourceName) throws StackException {
        LOGGER.info("[AME]getStackResources: stackId={}, phyResourceId={}, resourceKey={}, resourceName={}",
                new Object[]{stackId, phyResourceId, resourceKey, resourceName});

        if (StringUtils.isEmpty(stackId)) {
            LOGGER.error("[AME]getStackResources: stackId empty");
            throw new StackException(5100003);
        }

        List<StackResourceInfo> retur = new ArrayList<StackResourceInfo>();

        // scaling group
        IScalingGroupInnerService scalingResImpl = InternalServiceFactory
                .newService(IScalingGroupInnerService.class);
        List<StackResourceInfo> scalingGroups = scalingResImpl.getResourceByKey(stackId, phyResourceId, resourceKey);
        if(scalingGroups != null)
        {
            retur.addAll(scalingGroups);
        }

        // VM Instance
        VmInstanceDBAccessor VMINSTANCE_DAO = (VmInstanceDBAccessor) DaoFactory
                .getDaoObject(VmInstanceDBAccessor.class);
        List<StackResourceInfo> vmInstances = VMINSTANCE_DAO.getResourceByKey(stackId, phyResourceId, resourceKey,
                resourceName);
        if(vmInstances != null)
        {
            retur.addAll(vmInstances);
        }

        // PORT GROUP
        PortGroupInnerService pgResImpl = InternalServiceFactory.newService(PortGroupInnerService.class);
        List<StackResourceInfo> portGroups = pgResImpl.getResourceByKey(stackId, phyResourceId, resourceKey, resourceName);
        if(portGroups != null)
        {
            retur.addAll(portGroups);
        }

        return retur;
    }

    private void setResourceDetail(List<StackResourceInfo> lstStackResource, DescribeStackResourcesRequest request) throws StackException {
        for (StackResourceInfo resource : lstStackResource) {
            // The first resource whose type has no handler stops the loop with StackException;
            // earlier resources in the list keep the details already set on them.
            ICloudResource cloudResFactory = resMgr.getCloudResourceInstance(resource.getResourceType());
            if (null == cloudResFactory) {
                LOGGER.error("can not find resource factory resourceType is {}", resource.getResourceType());
                throw new StackException(5100003, "Can not find TemplateResourceFactory");
            }
            // A fresh StackEnvironment per resource carries the resource's own stack ID and the
            // caller's user ID and role into describe.
            StackEnvironment stackEnv = new StackEnvironment();
            stackEnv.setStackId(resource.getStackID());
            UserInfo userInfo = new UserInfo(request.getUserID(), request.getUserRole());
            stackEnv.setUserInfo(userInfo);
            StackResAttribute detail = cloudResFactory.describe(resource.getPhysicalResourceID(), stackEnv);
            // The describe result is stored on the resource object in place, so the list passed in
            // by describeStackResourcesImpl carries the details back.
            resource.setMedaDate(detail);
        }
    }

    // 查询堆栈健康信息列表
    private List<StackHealthInfo> getStackHealthInfoLst(List<String> stackIdLst) throws StackException {
        // Builds one StackHealthInfo only for stacks that are RUNNING or STOPED and have at least
        // one VM reported for their name. Other stacks are left out of the result rather than
        // listed with zero counts. Example: three matched VMs, one stopped and one fault_resuming,
        // give StackHealthInfo(id, 1, 1) with allVmsBeyondSG 3.
        LOGGER.debug("Enter getStackHealthInfoLst, stackIdLst = {}", stackIdLst);

        List<StackHealthInfo> stackhealthInfoLst = new ArrayList<StackHealthInfo>();
        StackHealthInfo stackHealthinfo = null;

        StackInfo stackInfo = null;
        String stackName = null;
        String vmShortId = null;
        List<VmInfo> vmInfoLst = null;
        List<String> vmRids = null;
        try {
            for (String stackId : stackIdLst) {
                stackInfo = STACK_DAO.selectByStackID(stackId);
                // 既不是运行中也不是已停止的堆栈，跳过
                if (!(StackStatus.RUNNING.equals(stackInfo.getStackStatus()) || StackStatus.STOPED
                        .equals(stackInfo.getStackStatus()))) {
                    continue;
                }
                else {
                    stackName = stackInfo.getStackName();
                    // VMs are looked up by stack name, so the list can hold VMs not recorded for
                    // this stack; the rid check below drops them.
                    vmInfoLst = new VmInstanceInnerServiceImpl().getVmInfoByStackFromIrm(stackName);
                    if (vmInfoLst.isEmpty()) {
                        continue;
                    }

                    // Rids come from the stack's GM::Instance resource IDs passed through
                    // getVmRidsByVmIds. An empty rid list makes every reported VM fail the check,
                    // giving counts of zero.
                    vmRids = getVmRidByStackId(stackId);
                    List<String> vmInstanceIds = new ArrayList<String>();
                    int stoppedVms = 0;
                    int resumingVms = 0;
                    for (VmInfo vmInfo : vmInfoLst) {
                        // Each reported id goes through getIdFromIrmLongId before the comparison,
                        // because the value compared with vmRids and counted is the converted id.
                        vmShortId = StringHelper.getIdFromIrmLongId(vmInfo.getId());
                        if (!vmRids.contains(vmShortId)) {
                            continue;
                        }
                        vmInstanceIds.add(vmShortId);

                        // The two counters test different statuses, so a VM adds to at most one of
                        // them. Both counts are at most vmInstanceIds.size().
                        if (VmStatus.stopped.equals(vmInfo.getStatus())) {
                            stoppedVms++;
                        }

                        if (VmStatus.fault_resuming.equals(vmInfo.getStatus())) {
                            resumingVms++;
                        }
                    }

                    stackHealthinfo = new StackHealthInfo(stackId, stoppedVms, resumingVms);
                    stackHealthinfo.setAllVmsBeyondSG(vmInstanceIds.size());
                    stackhealthInfoLst.add(stackHealthinfo);
                }

            }
        } catch (StackException e) {
            // The original error code is kept but the message is replaced. Errors from
            // getVmRidByStackId are reported under this same message.
            LOGGER.error("getVmInfoByStackFromIrm failed");
            throw new StackException(e.getErrorCode(), "getVmInfoByStackFromIrm failed.");
        }

        LOGGER.debug("Leave getStackHealthInfoLst, stackhealthInfoLst = {}", stackhealthInfoLst);

        return stackhealthInfoLst;
    }

    // 根据stackId获取资源类型为虚拟机的资源Id
    public List<String> getVMIdBeyondSG(String stackId) throws StackException {

        // Reads the stack's resource relation rows and keeps the resourceid of each row whose
        // resourcetype is exactly GM::Instance, in row order. A null list is an error with code
        // 5102702, while null rows are only skipped.
        List<Map<String, Object>> stackResourceLst = STACK_RESOURCE_RELATION_DAO.selectResourceByStackId(stackId);
        if (null == stackResourceLst) {
            LOGGER.error("get stackResource failed, stackResource is null");
            throw new StackException(5102702, "get stackResource failed.");
        }
        List<String> vmIdLst = new ArrayList<String>();
        String resourceId = null;
        String resourceType = null;

        // 遍历结果，获取vmid
        for (Map<String, Object> stackResource : stackResourceLst) {
            if (stackResource == null) {
                continue;
            }
            // Both values are cast to String, so the DAO rows must hold strings under these keys.
            resourceId = (String) stackResource.get(RESOURCE_ID);
            resourceType = (String) stackResource.get(RESOURCE_TYPE);
            if ("GM::Instance".equals(resourceType)) {
                vmIdLst.add(resourceId);
            }
        }

        LOGGER.debug("Leave getVMIdBeyondSG, vmIdLst is :{}", vmIdLst);
        return vmIdLst;

    }

    // 根据stackId获取虚拟机Rid
    public List<String> getVmRidByStackId(String stackId) throws StackException {
        LOGGER.debug("Enter getVmRidByStackId, stackId is : {}", stackId);

        // Two-step mapping: resource IDs from the relation table, then rids from the VM instance
        // service. A null from the second step becomes StackException 5100003, but an empty list
        // is returned as it is.
        List<String> vmIdLst = getVMIdBeyondSG(stackId);
        List<String> vmRids = new VmInstanceInnerServiceImpl().getVmRidsByVmIds(vmIdLst);
        if (null == vmRids) {
            LOGGER.error("getVmRidsByVmIds failed, vmRids is null");
            throw new StackException(5100003, "getVmRidsByVmIds failed, vmRids is null.");
        }

        LOGGER.debug("Leave getVmRidByStackId, vmRids is : {}", vmRids);
        return vmRids;
    }

}
