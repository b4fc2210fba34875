// Stand-in for the scaling service (another server): keeps the scaling groups (ScalingGroupStore,
// saved after each change) and does each call's work on them. A group's instances are VMs of the
// engine, made in the group's application from the group's VM template through the engine's
// IVmAdapter (platform path), and started, stopped and deleted through it with the group. Each
// instance gets a VM template of its own (IVmTemplateService), which the topology shows it by and
// deleteVm removes with it. A created group is CREATE_IN_PROGRESS until the engine's records show
// its instances running; a start, stop or delete is done likewise, which is looked at when the
// group's status is read. Statuses are the engine's StackResourceStatus values, which the engine
// polls for.
// The listeners each NIC of the instances is bound to are kept per NIC and can be replaced.
// Policies are not triggered, as no metrics reach this stand-in.
package com.misator.ame.scaling.itfc;

import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.common.StackResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.vmtemplate.model.request.CreateVmTemplateRequest;
import com.misator.ame.deployment.itfc.vmtemplate.service.IVmTemplateService;
import com.misator.ame.policymanager.itfc.ingroup.GroupPolicyImpl;
import com.misator.ame.policymanager.itfc.ingroup.model.GroupPolicyState;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.request.CheckGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CheckGroupPolicyResponse;
import com.misator.ame.scaling.itfc.ScalingGroupStore.Group;
import com.misator.ame.scaling.itfc.model.AutoScalingGroup;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.CreateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.DeleteAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.DescribeAutoSGBindInfoRequest;
import com.misator.ame.scaling.itfc.request.DescribeAutoScalingGroupsRequest;
import com.misator.ame.scaling.itfc.request.GetScalingGroupInfoRequest;
import com.misator.ame.scaling.itfc.request.GetScalingGroupStatusRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToDelRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToStopRequest;
import com.misator.ame.scaling.itfc.request.QueryAppByVMIdRequest;
import com.misator.ame.scaling.itfc.request.QuerySGBasicInfoRequest;
import com.misator.ame.scaling.itfc.request.QueryScalingGroupVMRequest;
import com.misator.ame.scaling.itfc.request.StartScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.StopScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.TransferSGUserRequest;
import com.misator.ame.scaling.itfc.request.UpdateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;
import com.misator.ame.scaling.itfc.response.CreateAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.DeleteAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.DescribeAutoSGBindInfoResponse;
import com.misator.ame.scaling.itfc.response.DescribeAutoScalingGroupsResponse;
import com.misator.ame.scaling.itfc.response.GetScalingGroupInfoResponse;
import com.misator.ame.scaling.itfc.response.GetScalingGroupStatusResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToDelResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToStopResponse;
import com.misator.ame.scaling.itfc.response.QueryAppByVMIdResponse;
import com.misator.ame.scaling.itfc.response.QuerySGBasicInfoResponse;
import com.misator.ame.scaling.itfc.response.QueryScalingGroupVMResponse;
import com.misator.ame.scaling.itfc.response.StartScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.StopScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.TransferSGUserResponse;
import com.misator.ame.scaling.itfc.response.UpdateAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.UpdateGroupStatusResponse;
import com.misator.ame.user.itfc.IUserManager;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.model.request.UpdateScalingBindVlbRequest;
import com.misator.ame.vlb.model.response.UpdateScalingBindVmResponse;
import com.misator.ame.vminstance.business.constants.VMInstanceData;
import com.misator.ame.vmadapter.itfc.IVmAdapter;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;
import com.misator.ame.vmadapter.itfc.model.VmInstanceInfo;
import com.misator.ame.vmadapter.itfc.request.CreateVmRequest;
import com.misator.ame.vmadapter.itfc.request.DeleteVmRequest;
import com.misator.ame.vmadapter.itfc.request.StartVmRequest;
import com.misator.ame.vmadapter.itfc.request.StopVmRequest;
import com.misator.ame.vmadapter.itfc.response.DescribeVmResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

/**
 * In-memory scaling service. Sizes follow the rules the engine checks templates by: 1 <= minSize
 * <= maxSize <= 200, minSize <= desiredCapacity <= maxSize, cool-down 0 to 30; a breach gives the
 * engine's code for it (5101204, 5101205, 5101206) with the group name. A group whose status is an
 * in-progress one may not be deleted (5102802) or stopped (5102801).
 */
public class ScalingImpl implements IScaling {
    private static final AppLogger LOGGER = AppLogger.getInstance(ScalingImpl.class);

    private static final int SIZES_INVALID = 5101204;

    private static final int DESIRED_CAPACITY_INVALID = 5101205;

    private static final int COOLDOWN_INVALID = 5101206;

    private static final int STOP_REFUSED = 5102801;

    private static final int DELETE_REFUSED = 5102802;

    public ScalingImpl() {
    }

    @Override
    public CreateAutoScalingGroupResponse createAutoScalingGroup(CreateAutoScalingGroupRequest request) {
        CreateAutoScalingGroupResponse response = new CreateAutoScalingGroupResponse();
        if (request == null || isEmpty(request.getGroupId()) || isEmpty(request.getAppId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        long begin = System.currentTimeMillis();
        String name = request.getGroupName();
        int sizeError = checkSizes(request.getMinSize(), request.getMaxSize(), request.getDesiredCapacity(),
                request.getCooldown());
        if (sizeError != 0) {
            response.setResult(sizeError);
            response.setParams(new String[] {name});
            return response;
        }
        List<Policy> policies = request.getPolicies();
        if (policies != null && !policies.isEmpty()) {
            CheckGroupPolicyRequest checkRequest = new CheckGroupPolicyRequest();
            checkRequest.setPolicies(policies);
            CheckGroupPolicyResponse checkResponse = new GroupPolicyImpl().checkGroupPolicy(checkRequest);
            if (checkResponse.getResult() != 0) {
                response.setResult(checkResponse.getResult());
                response.setParams(new String[] {name, checkResponse.getErrorObject()});
                return response;
            }
        }

        synchronized (ScalingGroupStore.LOCK) {
            Map<String, Group> groups = ScalingGroupStore.groups();
            if (groups.containsKey(request.getGroupId())) {
                LOGGER.error("createAutoScalingGroup: group {} exists already", request.getGroupId());
                response.setResult(ScalingGroupStore.INVALID_PARAMETER);
                response.setParams(new String[] {name});
                return response;
            }
            Group group = new Group();
            group.groupId = request.getGroupId();
            group.appId = request.getAppId();
            group.ownerId = request.getUserID();
            group.groupName = name;
            group.groupResKey = request.getGroupResKey();
            group.minSize = request.getMinSize();
            group.maxSize = request.getMaxSize();
            group.desiredCapacity = request.getDesiredCapacity();
            group.coolDown = request.getCooldown();
            group.vmTemplateBody = request.getVmTemplateBody();
            group.mainNicName = isEmpty(request.getMainNicName()) ? VMInstanceData.DEFAULT_NIC_NAME
                    : request.getMainNicName();
            group.vdcId = request.getvDCId();
            group.createBeginTime = ScalingGroupStore.now();
            readNics(group, request.getVmTemplateBody(), request.getVlbListenerInfos());
            int vmError = resize(group, group.desiredCapacity);
            if (vmError != 0) {
                response.setResult(vmError);
                response.setParams(new String[] {name});
                return response;
            }
            if (policies != null) {
                for (Policy policy : policies) {
                    Policy stored = ScalingGroupStore.copyOf(policy);
                    String policyId = ScalingGroupStore.newId("policy-");
                    stored.getPolicyInfo().setPolicyId(policyId);
                    stored.getPolicyInfo().setGroupId(group.groupId);
                    if (stored.getPolicyInfo().getStatus() == null) {
                        stored.getPolicyInfo().setStatus(GroupPolicyState.ENABLED);
                    }
                    group.policies.put(policyId, stored);
                }
            }
            group.status = StackResourceStatus.CREATE_IN_PROGRESS.getValue();
            await(group, StackResourceStatus.STATUS_RUNNING.getValue(), StackResourceStatus.CREATE_COMPLETE.getValue());
            groups.put(group.groupId, group);
            LOGGER.info("createAutoScalingGroup: group {} of app {} is making {} instances", group.groupId,
                    group.appId, group.vms.size());
            ScalingGroupStore.save();
        }
        response.setSgCreateTime((int) (System.currentTimeMillis() - begin));
        response.setResult(0);
        return response;
    }

    @Override
    public DeleteAutoScalingGroupResponse deleteAutoScalingGroup(DeleteAutoScalingGroupRequest request) {
        DeleteAutoScalingGroupResponse response = new DeleteAutoScalingGroupResponse();
        if (request == null || isEmpty(request.getGroupID())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupID());
            // Deleting a group that is gone already leaves nothing to do.
            if (group != null) {
                if (isInProgress(group)) {
                    response.setResult(DELETE_REFUSED);
                    response.setParams(new String[] {group.groupName});
                    return response;
                }
                DeleteVmRequest deleteRequest = new DeleteVmRequest(group.appId, group.ownerId, ownerRole(group));
                deleteRequest.setVmList(new ArrayList<String>(group.vms));
                deleteRequest.setNeedRemoveVmt(true);
                int vmError = vmAdapter().deleteVm(deleteRequest).getErrorCode();
                if (vmError != 0) {
                    response.setResult(vmError);
                    response.setParams(new String[] {group.groupName});
                    return response;
                }
                group.status = StackResourceStatus.DELETE_IN_PROGRESS.getValue();
                await(group, StackResourceStatus.DELETE_COMPLETE.getValue(), null);
                LOGGER.info("deleteAutoScalingGroup: group {} is deleting its {} instances", group.groupId,
                        group.vms.size());
            }
            ScalingGroupStore.save();
        }
        response.setResult(0);
        return response;
    }

    @Override
    public DescribeAutoScalingGroupsResponse describeAutoScalingGroups(DescribeAutoScalingGroupsRequest request) {
        DescribeAutoScalingGroupsResponse response = new DescribeAutoScalingGroupsResponse();
        if (request == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        List<AutoScalingGroup> described = new ArrayList<AutoScalingGroup>();
        synchronized (ScalingGroupStore.LOCK) {
            for (Group group : select(request.getAppID(), request.getGroupID(), null)) {
                AutoScalingGroup item = new AutoScalingGroup();
                item.setGroupName(group.groupName);
                item.setGroupDesc(group.groupDesc);
                item.setMinSize(group.minSize);
                item.setMaxSize(group.maxSize);
                item.setDesiredCapacity(group.desiredCapacity);
                item.setCoolDown(group.coolDown);
                item.setScalingStatus(group.status);
                item.setVmTotal(group.vms.size());
                item.setVmRunning(countRunning(group));
                item.setNics(new ArrayList<String>(group.nicKeys));
                List<Policy> policies = new ArrayList<Policy>();
                for (Policy policy : group.policies.values()) {
                    policies.add(ScalingGroupStore.copyOf(policy));
                }
                item.setPolicies(policies);
                described.add(item);
            }
        }
        response.setAutoScalingGroups(described);
        response.setResult(0);
        return response;
    }

    @Override
    public DescribeAutoSGBindInfoResponse describeAutoSGBindInfo(DescribeAutoSGBindInfoRequest request) {
        DescribeAutoSGBindInfoResponse response = new DescribeAutoSGBindInfoResponse();
        if (request == null || isEmpty(request.getGroupID())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        Map<String, List<VLBListener>> bindInfo = new LinkedHashMap<String, List<VLBListener>>();
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupID());
            if (group == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            List<String> nicKeys = request.getNicKeys();
            for (Map.Entry<String, List<VLBListener>> entry : group.nicBindInfo.entrySet()) {
                if (nicKeys == null || nicKeys.isEmpty() || nicKeys.contains(entry.getKey())) {
                    bindInfo.put(entry.getKey(), new ArrayList<VLBListener>(entry.getValue()));
                }
            }
        }
        response.setNicBindInfo(bindInfo);
        response.setResult(0);
        return response;
    }

    @Override
    public GetScalingGroupInfoResponse getScalingGroupInfo(GetScalingGroupInfoRequest request) {
        GetScalingGroupInfoResponse response = new GetScalingGroupInfoResponse();
        if (request == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        List<ScalingGroupBasicInfo> infos = new ArrayList<ScalingGroupBasicInfo>();
        synchronized (ScalingGroupStore.LOCK) {
            for (Group group : select(request.getAppId(), request.getGroupId(), request.getResourceKey())) {
                infos.add(basicInfo(group));
            }
        }
        response.setScalingGroupList(infos);
        response.setResult(0);
        return response;
    }

    @Override
    public GetScalingGroupStatusResponse getScalingGroupStatus(GetScalingGroupStatusRequest request) {
        GetScalingGroupStatusResponse response = new GetScalingGroupStatusResponse();
        if (request == null || isEmpty(request.getGroupId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupId());
            String before = group == null ? null : group.status;
            // A group that is gone has no status: the engine reads that as a finished delete.
            response.setResStatus(group == null ? null : refresh(group));
            if (!Objects.equals(before, response.getResStatus())) {
                ScalingGroupStore.save();
            }
        }
        response.setResult(0);
        return response;
    }

    @Override
    public IsSGEnabledToDelResponse isSGEnabledToDel(IsSGEnabledToDelRequest request) {
        IsSGEnabledToDelResponse response = new IsSGEnabledToDelResponse();
        if (request == null || isEmpty(request.getGroupId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupId());
            if (group != null && isInProgress(group)) {
                response.setResult(DELETE_REFUSED);
                response.setParams(new String[] {group.groupName});
                return response;
            }
        }
        response.setResult(0);
        return response;
    }

    @Override
    public IsSGEnabledToStopResponse isSGEnabledToStop(IsSGEnabledToStopRequest request) {
        IsSGEnabledToStopResponse response = new IsSGEnabledToStopResponse();
        if (request == null || isEmpty(request.getGroupId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupId());
            if (group != null && isInProgress(group)) {
                response.setEnabled(false);
                response.setResult(STOP_REFUSED);
                response.setParams(new String[] {group.groupName});
                return response;
            }
        }
        response.setEnabled(true);
        response.setResult(0);
        return response;
    }

    @Override
    public QueryAppByVMIdResponse queryAppByVMId(QueryAppByVMIdRequest request) {
        QueryAppByVMIdResponse response = new QueryAppByVMIdResponse();
        if (request == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        Set<String> appIds = new LinkedHashSet<String>();
        if (request.getVmIdList() != null) {
            synchronized (ScalingGroupStore.LOCK) {
                for (Group group : ScalingGroupStore.groups().values()) {
                    for (String vmId : request.getVmIdList()) {
                        if (group.vms.contains(vmId)) {
                            appIds.add(group.appId);
                            break;
                        }
                    }
                }
            }
        }
        response.setAppId(new ArrayList<String>(appIds));
        response.setResult(0);
        return response;
    }

    @Override
    public QuerySGBasicInfoResponse querySGBasicInfo(QuerySGBasicInfoRequest request) {
        QuerySGBasicInfoResponse response = new QuerySGBasicInfoResponse();
        if (request == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        List<ScalingGroupBasicInfo> infos = new ArrayList<ScalingGroupBasicInfo>();
        synchronized (ScalingGroupStore.LOCK) {
            for (Group group : select(request.getAppID(), request.getGroupID(), null)) {
                infos.add(basicInfo(group));
            }
        }
        response.setScalingGroups(infos);
        response.setResult(0);
        return response;
    }

    @Override
    public QueryScalingGroupVMResponse queryScalingGroupVM(QueryScalingGroupVMRequest request) {
        QueryScalingGroupVMResponse response = new QueryScalingGroupVMResponse();
        if (request == null || isEmpty(request.getScalingGroupId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getScalingGroupId());
            if (group == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            response.setGroupName(group.groupName);
            response.setGroupDesc(group.groupDesc);
            response.setGroupResKey(group.groupResKey);
            response.setGroupVMList(new ArrayList<String>(group.vms));
        }
        response.setResult(0);
        return response;
    }

    @Override
    public StartScalingGroupResponse startScalingGroup(StartScalingGroupRequest request) {
        StartScalingGroupResponse response = new StartScalingGroupResponse();
        response.setResult(setRunning(request == null ? null : request.getScalingGroupId(), true));
        return response;
    }

    @Override
    public StopScalingGroupResponse stopScalingGroup(StopScalingGroupRequest request) {
        StopScalingGroupResponse response = new StopScalingGroupResponse();
        String groupId = request == null ? null : request.getScalingGroupId();
        synchronized (ScalingGroupStore.LOCK) {
            Group group = isEmpty(groupId) ? null : ScalingGroupStore.groups().get(groupId);
            if (group != null && isInProgress(group)) {
                response.setResult(STOP_REFUSED);
                response.setParams(new String[] {group.groupName});
                return response;
            }
            response.setResult(setRunning(groupId, false));
        }
        return response;
    }

    @Override
    public TransferSGUserResponse transferSGUser(TransferSGUserRequest request) {
        TransferSGUserResponse response = new TransferSGUserResponse();
        if (request == null || isEmpty(request.getAppId()) || isEmpty(request.getDesUserId())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            for (Group group : select(request.getAppId(), null, null)) {
                group.ownerId = request.getDesUserId();
            }
            ScalingGroupStore.save();
        }
        response.setResult(0);
        return response;
    }

    @Override
    public UpdateAutoScalingGroupResponse updateAutoScalingGroup(UpdateAutoScalingGroupRequest request) {
        UpdateAutoScalingGroupResponse response = new UpdateAutoScalingGroupResponse();
        if (request == null || isEmpty(request.getGroupID())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupID());
            if (group == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            String name = isEmpty(request.getGroupName()) ? group.groupName : request.getGroupName();
            int sizeError = checkSizes(request.getMinSize(), request.getMaxSize(), request.getDesiredCapacity(),
                    request.getCoolDown());
            if (sizeError != 0) {
                response.setResult(sizeError);
                response.setParams(new String[] {name});
                return response;
            }
            int vmError = resize(group, request.getDesiredCapacity());
            if (vmError != 0) {
                response.setResult(vmError);
                response.setParams(new String[] {name});
                return response;
            }
            group.groupName = name;
            if (request.getGroupDesc() != null) {
                group.groupDesc = request.getGroupDesc();
            }
            group.minSize = request.getMinSize();
            group.maxSize = request.getMaxSize();
            group.coolDown = request.getCoolDown();
            group.desiredCapacity = request.getDesiredCapacity();
            LOGGER.info("updateAutoScalingGroup: group {} now has {} instances", group.groupId, group.vms.size());
            ScalingGroupStore.save();
        }
        response.setResult(0);
        return response;
    }

    @Override
    public UpdateGroupStatusResponse updateGroupStatus(UpdateGroupStatusRequest request) {
        UpdateGroupStatusResponse response = new UpdateGroupStatusResponse();
        if (request == null || isEmpty(request.getAppID()) || isEmpty(request.getStatus())) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            for (Group group : select(request.getAppID(), null, null)) {
                group.status = request.getStatus();
            }
            ScalingGroupStore.save();
        }
        response.setResult(0);
        return response;
    }

    /**
     * Replaces the listeners that one NIC of the group's instances is bound to; an empty list
     * leaves the NIC unbound.
     */
    @Override
    public UpdateScalingBindVmResponse updateScalingBindVlb(UpdateScalingBindVlbRequest request) {
        UpdateScalingBindVmResponse response = new UpdateScalingBindVmResponse();
        if (request == null || isEmpty(request.getGroupId()) || isEmpty(request.getNicKey())
                || request.getVlbListenerList() == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(request.getGroupId());
            if (group == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            if (!group.nicKeys.contains(request.getNicKey())) {
                response.setResult(ScalingGroupStore.INVALID_PARAMETER);
                response.setParams(new String[] {group.groupName});
                return response;
            }
            if (request.getVlbListenerList().isEmpty()) {
                group.nicBindInfo.remove(request.getNicKey());
            } else {
                group.nicBindInfo.put(request.getNicKey(), new ArrayList<VLBListener>(request.getVlbListenerList()));
            }
            LOGGER.info("updateScalingBindVlb: NIC {} of group {} bound to {} listeners", request.getNicKey(),
                    group.groupId, request.getVlbListenerList().size());
            ScalingGroupStore.save();
        }
        response.setResult(0);
        return response;
    }

    /**
     * Starts (running true) or stops a group's instances through the engine; the group is running
     * (stoped) once they all are.
     */
    private int setRunning(String groupId, boolean running) {
        if (isEmpty(groupId)) {
            return ScalingGroupStore.MISSING_PARAMETER;
        }
        synchronized (ScalingGroupStore.LOCK) {
            Group group = ScalingGroupStore.groups().get(groupId);
            if (group == null) {
                return ScalingGroupStore.NOT_EXIST;
            }
            int vmError;
            if (running) {
                StartVmRequest start = new StartVmRequest(group.appId, group.ownerId, ownerRole(group));
                start.setVmList(new ArrayList<String>(group.vms));
                vmError = vmAdapter().startVm(start).getErrorCode();
            } else {
                StopVmRequest stop = new StopVmRequest(group.appId, group.ownerId, ownerRole(group));
                stop.setVmList(new ArrayList<String>(group.vms));
                vmError = vmAdapter().stopVm(stop).getErrorCode();
            }
            if (vmError != 0) {
                return vmError;
            }
            String status = running ? StackResourceStatus.STATUS_RUNNING.getValue()
                    : StackResourceStatus.STATUS_STOPED.getValue();
            await(group, status, status);
            LOGGER.info("group {} is to be {}", groupId, status);
            ScalingGroupStore.save();
        }
        return 0;
    }

    /**
     * 0 when the sizes and cool-down are valid, else the code of the first rule broken.
     */
    private static int checkSizes(int minSize, int maxSize, int desiredCapacity, int coolDown) {
        if (minSize < 1 || maxSize > 200 || minSize > maxSize) {
            return SIZES_INVALID;
        }
        if (desiredCapacity < minSize || desiredCapacity > maxSize) {
            return DESIRED_CAPACITY_INVALID;
        }
        if (coolDown < 0 || coolDown > 30) {
            return COOLDOWN_INVALID;
        }
        return 0;
    }

    /**
     * Makes instances, or deletes the newest ones, until the group has count. A new instance is a
     * VM that the engine makes in the group's application from the group's VM template, with a VM
     * template of its own under a new resource key, and is named after the group. Answers 0, or
     * the engine's code when it refuses.
     */
    private static int resize(Group group, int count) {
        if (group.vms.size() > count) {
            List<String> removed = new ArrayList<String>(group.vms.subList(count, group.vms.size()));
            DeleteVmRequest request = new DeleteVmRequest(group.appId, group.ownerId, ownerRole(group));
            request.setVmList(removed);
            request.setNeedRemoveVmt(true);
            int error = vmAdapter().deleteVm(request).getErrorCode();
            if (error == 0) {
                group.vms.removeAll(removed);
            }
            return error;
        }
        List<CreateVmInfo> vmInfos = new ArrayList<CreateVmInfo>();
        for (int i = group.vms.size(); i < count; i++) {
            CreateVmTemplateRequest template = new CreateVmTemplateRequest();
            template.setStackID(group.appId);
            template.setPhyID(ScalingGroupStore.newId(""));
            template.setResourceKey(StringHelper.generateResourceKey());
            template.setJson(group.vmTemplateBody);
            int error = ServiceProxyFactory.lookup(IVmTemplateService.class).createVmTemplate(template).getResult();
            if (error != 0) {
                return error;
            }
            CreateVmInfo vmInfo = new CreateVmInfo(template.getPhyID(), ScalingGroupStore.newId(""),
                    group.vmTemplateBody, group.mainNicName, false, template.getResourceKey());
            vmInfo.setVdcID(group.vdcId);
            vmInfo.setAppName(group.groupName);
            vmInfos.add(vmInfo);
        }
        if (vmInfos.isEmpty()) {
            return 0;
        }
        int error = vmAdapter().createVm(new CreateVmRequest(group.appId, group.ownerId, ownerRole(group), vmInfos))
                .getErrorCode();
        if (error == 0) {
            for (CreateVmInfo vmInfo : vmInfos) {
                group.vms.add(vmInfo.getVmInstanceID());
            }
        }
        return error;
    }

    /**
     * Starts waiting for the group's instances to reach the engine status vmStatus (DELETE_COMPLETE:
     * to be gone), the group then taking nextStatus.
     */
    private static void await(Group group, String vmStatus, String nextStatus) {
        group.awaitedVmStatus = vmStatus;
        group.nextStatus = nextStatus;
        group.errorCode = "0";
        group.errorParams = null;
    }

    /**
     * Settles the change under way, if any, by the engine's records of the group's instances: it is
     * done when they all have the awaited status (a delete: when none is left, and the group is
     * gone), and it fails when one has failed, whose status (CREATE_FAILED, STATUS_START_FAILED,
     * STATUS_STOP_FAILED, DELETE_FAILED) and error the group then takes.
     *
     * @return the group's status, or null when it is gone
     */
    private static String refresh(Group group) {
        List<VmInstanceInfo> vms = group.awaitedVmStatus == null ? null : describeVms(group);
        if (vms == null) {
            return group.status;
        }
        int reached = 0;
        for (VmInstanceInfo vm : vms) {
            if (vm.getVmStatus() != null && vm.getVmStatus().endsWith("FAILED")) {
                group.errorCode = vm.getErrorCode();
                group.errorParams = vm.getErrorMsg();
                return settle(group, vm.getVmStatus());
            }
            if (group.awaitedVmStatus.equals(vm.getVmStatus())) {
                reached++;
            }
        }
        if (!StackResourceStatus.DELETE_COMPLETE.getValue().equals(group.awaitedVmStatus)) {
            return reached == group.vms.size() ? settle(group, group.nextStatus) : group.status;
        }
        if (!vms.isEmpty()) {
            return group.status;
        }
        ScalingGroupStore.groups().remove(group.groupId);
        LOGGER.info("group {} deleted", group.groupId);
        return null;
    }

    private static String settle(Group group, String status) {
        if (StackResourceStatus.CREATE_IN_PROGRESS.getValue().equals(group.status)) {
            group.createEndTime = ScalingGroupStore.now();
        }
        group.status = status;
        group.awaitedVmStatus = null;
        LOGGER.info("group {} {}", group.groupId, status);
        return status;
    }

    /**
     * The engine's records of the group's instances (of those it has made so far), or null when it
     * cannot tell.
     */
    private static List<VmInstanceInfo> describeVms(Group group) {
        DescribeVmResponse described = vmAdapter().describeVmInfo(new ArrayList<String>(group.vms));
        if (described.getErrorCode() != 0) {
            LOGGER.error("the VMs of group {} cannot be described: {}", group.groupId, described.getErrorCode());
            return null;
        }
        return described.getVmList();
    }

    /**
     * The role the group's instances are handled under: its owner's user type, as the platform's
     * user manager knows it (none for a user it does not know).
     */
    private static String ownerRole(Group group) {
        for (UserInfo user : ServiceProxyFactory.lookup(IUserManager.class).getUserInfoByUserID(group.ownerId)
                .getUserList()) {
            return user.getUserType().getStringCode();
        }
        return null;
    }

    /**
     * The engine's VM service, found as the engine finds its remote services.
     */
    private static IVmAdapter vmAdapter() {
        return ServiceProxyFactory.lookup(IVmAdapter.class);
    }

    /**
     * Reads the NICs of the group's instances from the VM template resource (its Properties.Nics):
     * each NIC's key is its index there, and its listeners are those the stack holds for the load
     * balancer its "Vlb" names.
     */
    private static void readNics(Group group, String vmTemplateBody, Map<String, List<VLBListener>> listeners) {
        if (isEmpty(vmTemplateBody)) {
            return;
        }
        JSONArray nics = null;
        try {
            JSONObject properties = JSONObject.fromObject(vmTemplateBody).optJSONObject("Properties");
            nics = properties == null ? null : properties.optJSONArray("Nics");
        } catch (RuntimeException e) {
            LOGGER.error("VM template body of group {} is not JSON", group.groupId);
            return;
        }
        if (nics == null) {
            return;
        }
        for (int i = 0; i < nics.size(); i++) {
            String nicKey = String.valueOf(i);
            group.nicKeys.add(nicKey);
            JSONObject nic = nics.optJSONObject(i);
            List<VLBListener> bound = (nic == null || listeners == null) ? null : listeners.get(nic.optString("Vlb"));
            if (bound != null && !bound.isEmpty()) {
                group.nicBindInfo.put(nicKey, new ArrayList<VLBListener>(bound));
            }
        }
    }

    /**
     * The groups that match each filter given (null or empty filters match all).
     */
    private static List<Group> select(String appId, String groupId, String groupResKey) {
        List<Group> selected = new ArrayList<Group>();
        for (Group group : ScalingGroupStore.groups().values()) {
            if ((isEmpty(appId) || appId.equals(group.appId))
                    && (isEmpty(groupId) || groupId.equals(group.groupId))
                    && (isEmpty(groupResKey) || groupResKey.equals(group.groupResKey))) {
                selected.add(group);
            }
        }
        return selected;
    }

    private static ScalingGroupBasicInfo basicInfo(Group group) {
        ScalingGroupBasicInfo info = new ScalingGroupBasicInfo();
        info.setGroupId(group.groupId);
        info.setGroupName(group.groupName);
        info.setResourceStatus(group.status);
        info.setCreateBeginTime(group.createBeginTime);
        info.setCreateEndTime(group.createEndTime);
        info.setErrorCode(group.errorCode);
        info.setErrorMessageParameters(group.errorParams);
        return info;
    }

    private static int countRunning(Group group) {
        int running = 0;
        List<VmInstanceInfo> vms = describeVms(group);
        for (VmInstanceInfo vm : vms == null ? new ArrayList<VmInstanceInfo>() : vms) {
            if (StackResourceStatus.STATUS_RUNNING.getValue().equals(vm.getVmStatus())) {
                running++;
            }
        }
        return running;
    }

    private static boolean isInProgress(Group group) {
        return StackResourceStatus.CREATE_IN_PROGRESS.getValue().equals(group.status)
                || StackResourceStatus.DELETE_IN_PROGRESS.getValue().equals(group.status)
                || StackResourceStatus.UPDATE_IN_PROGRESS.getValue().equals(group.status);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
