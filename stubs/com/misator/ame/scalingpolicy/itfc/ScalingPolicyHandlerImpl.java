// Stand-in for the scaling-policy service (another server): works on the policies that the
// scaling service stand-in keeps in memory with each group (ScalingGroupStore). Policies are
// checked by the group-policy stand-in's rules, and names are unique within a group. A request
// naming a policy that does not exist changes nothing.
package com.misator.ame.scalingpolicy.itfc;

import com.misator.ame.policymanager.itfc.ingroup.GroupPolicyImpl;
import com.misator.ame.policymanager.itfc.ingroup.model.GroupPolicyState;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;
import com.misator.ame.policymanager.itfc.ingroup.request.CheckGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.request.CreateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.request.UpdateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CheckGroupPolicyResponse;
import com.misator.ame.policymanager.itfc.ingroup.response.CreateGroupPolicyResponse;
import com.misator.ame.policymanager.itfc.ingroup.response.UpdateGroupPolicyResponse;
import com.misator.ame.scaling.itfc.ScalingGroupStore;
import com.misator.ame.scalingpolicy.itfc.request.DeleteScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.request.StartScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.request.StopScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.response.DeleteScalingPolicyReponse;
import com.misator.ame.scalingpolicy.itfc.response.StartScalingPolicyResponse;
import com.misator.ame.scalingpolicy.itfc.response.StopScalingPolicyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * In-memory scaling-policy service. New policies are enabled unless they come with a state.
 */
public class ScalingPolicyHandlerImpl implements IScalingPolicyHandler {
    private static final AppLogger LOGGER = AppLogger.getInstance(ScalingPolicyHandlerImpl.class);

    public ScalingPolicyHandlerImpl() {
    }

    @Override
    public CreateGroupPolicyResponse createScalingPolicy(CreateGroupPolicyRequest request) {
        CreateGroupPolicyResponse response = new CreateGroupPolicyResponse();
        if (request == null || request.getGroupId() == null || request.getPolicies() == null
                || request.getPolicies().isEmpty()) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        int checked = check(request.getPolicies());
        if (checked != 0) {
            response.setResult(checked);
            return response;
        }
        List<String> policyIds = new ArrayList<String>();
        synchronized (ScalingGroupStore.LOCK) {
            Map<String, Policy> policies = ScalingGroupStore.policiesOfGroup(request.getGroupId());
            if (policies == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            for (Policy policy : request.getPolicies()) {
                if (nameTaken(policies, policy.getPolicyInfo().getPolicyName(), null)) {
                    response.setResult(ScalingGroupStore.INVALID_PARAMETER);
                    return response;
                }
            }
            for (Policy policy : request.getPolicies()) {
                Policy stored = ScalingGroupStore.copyOf(policy);
                String policyId = ScalingGroupStore.newId("policy-");
                stored.getPolicyInfo().setPolicyId(policyId);
                stored.getPolicyInfo().setGroupId(request.getGroupId());
                if (stored.getPolicyInfo().getStatus() == null) {
                    stored.getPolicyInfo().setStatus(GroupPolicyState.ENABLED);
                }
                policies.put(policyId, stored);
                policyIds.add(policyId);
            }
            ScalingGroupStore.save();
        }
        LOGGER.info("createScalingPolicy: policies {} added to group {}", policyIds, request.getGroupId());
        response.setPolicyIds(policyIds);
        response.setResult(0);
        return response;
    }

    @Override
    public UpdateGroupPolicyResponse updateScalingPolicy(UpdateGroupPolicyRequest request) {
        UpdateGroupPolicyResponse response = new UpdateGroupPolicyResponse();
        if (request == null || request.getPolicy() == null || request.getPolicy().getPolicyInfo() == null
                || request.getPolicy().getPolicyInfo().getPolicyId() == null) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        int checked = check(Collections.singletonList(request.getPolicy()));
        if (checked != 0) {
            response.setResult(checked);
            return response;
        }
        PolicyInfo info = request.getPolicy().getPolicyInfo();
        synchronized (ScalingGroupStore.LOCK) {
            Map<String, Policy> policies = ScalingGroupStore.policiesHolding(info.getPolicyId());
            if (policies == null) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            if (nameTaken(policies, info.getPolicyName(), info.getPolicyId())) {
                response.setResult(ScalingGroupStore.INVALID_PARAMETER);
                return response;
            }
            PolicyInfo old = policies.get(info.getPolicyId()).getPolicyInfo();
            Policy stored = ScalingGroupStore.copyOf(request.getPolicy());
            stored.getPolicyInfo().setGroupId(old.getGroupId());
            if (stored.getPolicyInfo().getStatus() == null) {
                stored.getPolicyInfo().setStatus(old.getStatus());
            }
            policies.put(info.getPolicyId(), stored);
            ScalingGroupStore.save();
        }
        LOGGER.info("updateScalingPolicy: policy {} updated", info.getPolicyId());
        response.setResult(0);
        return response;
    }

    @Override
    public DeleteScalingPolicyReponse deleteScalingPolicy(DeleteScalingPolicyRequest request) {
        DeleteScalingPolicyReponse response = new DeleteScalingPolicyReponse();
        List<String> policyIds = request == null ? null : request.getPolicyIds();
        if (policyIds == null || policyIds.isEmpty()) {
            response.setResult(ScalingGroupStore.MISSING_PARAMETER);
            return response;
        }
        synchronized (ScalingGroupStore.LOCK) {
            if (!allExist(policyIds)) {
                response.setResult(ScalingGroupStore.NOT_EXIST);
                return response;
            }
            for (String policyId : policyIds) {
                Map<String, Policy> policies = ScalingGroupStore.policiesHolding(policyId);
                if (policies != null) {
                    policies.remove(policyId);
                }
            }
            ScalingGroupStore.save();
        }
        LOGGER.info("deleteScalingPolicy: policies {} deleted", policyIds);
        response.setResult(0);
        return response;
    }

    @Override
    public StartScalingPolicyResponse startScalingPolicy(StartScalingPolicyRequest request) {
        StartScalingPolicyResponse response = new StartScalingPolicyResponse();
        response.setResult(setState(request == null ? null : request.getPolicyIds(), GroupPolicyState.ENABLED));
        return response;
    }

    @Override
    public StopScalingPolicyResponse stopScalingPolicy(StopScalingPolicyRequest request) {
        StopScalingPolicyResponse response = new StopScalingPolicyResponse();
        response.setResult(setState(request == null ? null : request.getPolicyIds(), GroupPolicyState.DISABLED));
        return response;
    }

    private int setState(List<String> policyIds, GroupPolicyState state) {
        if (policyIds == null || policyIds.isEmpty()) {
            return ScalingGroupStore.MISSING_PARAMETER;
        }
        synchronized (ScalingGroupStore.LOCK) {
            if (!allExist(policyIds)) {
                return ScalingGroupStore.NOT_EXIST;
            }
            for (String policyId : policyIds) {
                ScalingGroupStore.policiesHolding(policyId).get(policyId).getPolicyInfo().setStatus(state);
            }
            ScalingGroupStore.save();
        }
        LOGGER.info("policies {} {}", policyIds, state);
        return 0;
    }

    /**
     * The result of checking the policies by the group-policy rules.
     */
    private static int check(List<Policy> policies) {
        CheckGroupPolicyRequest checkRequest = new CheckGroupPolicyRequest();
        checkRequest.setPolicies(policies);
        CheckGroupPolicyResponse checkResponse = new GroupPolicyImpl().checkGroupPolicy(checkRequest);
        if (checkResponse.getResult() != 0) {
            LOGGER.error("policy {} is invalid", checkResponse.getErrorObject());
        }
        return checkResponse.getResult();
    }

    private static boolean allExist(List<String> policyIds) {
        for (String policyId : policyIds) {
            if (ScalingGroupStore.policiesHolding(policyId) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether another policy of the group than exceptId has the name.
     */
    private static boolean nameTaken(Map<String, Policy> policies, String name, String exceptId) {
        for (Map.Entry<String, Policy> entry : policies.entrySet()) {
            if (!entry.getKey().equals(exceptId) && name.equals(entry.getValue().getPolicyInfo().getPolicyName())) {
                return true;
            }
        }
        return false;
    }
}
