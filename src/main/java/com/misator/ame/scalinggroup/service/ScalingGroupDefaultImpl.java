/*
 * Implements IScalingGroupService by turning each incoming request into the request type of a
 * backend service, calling it and mapping the outcome back. The backend is looked up through
 * ServiceProxyFactory on every call: IScaling for groups and IScalingPolicyHandler for policies.
 * Every handler except updateScalingBindVlb runs the same chain of checks: a null request, a
 * thrown exception, a null response and a nonzero result each end in an AMEException. Success
 * returns a response with resCode "0". Policy bodies travel as JSON: parseJsonToJavaObject builds
 * a Policy for create and update, and parseJavaObjectToJson rebuilds a body string for each policy
 * that describe returns.
 */
package com.misator.ame.scalinggroup.service;

import com.misator.ame.common.business.impl.SSPResponseMsgFactoryImpl;
import com.misator.ame.common.exception.AMEException;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.CreateScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DeletePolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DescribeSGBindVlbListenerRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DescribeScalingGroupResourcesRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.StartScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.StopScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.UpdateScalingGroupRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.UpdateScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.CreateScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DeletePolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DescribeSGBindVlbListenerResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DescribeScalingGroupResourcesResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.StartScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.StopScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.UpdateScalingGroupResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.UpdateScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.service.IScalingGroupService;
import com.misator.ame.deployment.itfc.stack.model.data.PolicyComparisonOperator;
import com.misator.ame.deployment.itfc.stack.model.data.PolicyMetricInfo;
import com.misator.ame.deployment.itfc.stack.model.data.TopoAutoScalingGroup;
import com.misator.ame.deployment.itfc.stack.model.data.TopoPolicyInfo;
import com.misator.ame.deployment.itfc.stack.model.types.PolicyAdjustmentType;
import com.misator.ame.deployment.itfc.stack.model.types.PolicyMetricType;
import com.misator.ame.deployment.itfc.stack.model.types.PolicyStatisticType;
import com.misator.ame.deployment.itfc.stack.model.types.ScalingPolicyActionType;
import com.misator.ame.deployment.itfc.stack.model.types.ScalingPolicyState;
import com.misator.ame.policymanager.itfc.ingroup.model.GroupPolicyState;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;
import com.misator.ame.policymanager.itfc.ingroup.request.CreateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.request.UpdateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CreateGroupPolicyResponse;
import com.misator.ame.policymanager.itfc.ingroup.response.UpdateGroupPolicyResponse;
import com.misator.ame.scaling.itfc.IScaling;
import com.misator.ame.scaling.itfc.model.AutoScalingGroup;
import com.misator.ame.scaling.itfc.request.DescribeAutoSGBindInfoRequest;
import com.misator.ame.scaling.itfc.request.DescribeAutoScalingGroupsRequest;
import com.misator.ame.scaling.itfc.request.UpdateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.response.DescribeAutoSGBindInfoResponse;
import com.misator.ame.scaling.itfc.response.DescribeAutoScalingGroupsResponse;
import com.misator.ame.scaling.itfc.response.UpdateAutoScalingGroupResponse;
import com.misator.ame.scalinggroup.business.model.PolicyInfoBody;
import com.misator.ame.scalinggroup.business.model.PolicyMetricInfoBody;
import com.misator.ame.scalingpolicy.itfc.IScalingPolicyHandler;
import com.misator.ame.scalingpolicy.itfc.request.DeleteScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.response.DeleteScalingPolicyReponse;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.model.request.UpdateScalingBindVlbRequest;
import com.misator.ame.vlb.model.response.UpdateScalingBindVmResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.log.AppLogger;

public class ScalingGroupDefaultImpl implements IScalingGroupService {
    /**
     * Instance logger shared by every method; the class keeps no other state, so separate calls do
     * not affect each other.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ScalingGroupDefaultImpl.class);

    /**
     * Fetches the groups matching the request's group ID and app ID from IScaling and converts
     * each into a TopoAutoScalingGroup. A null or empty group list counts as an error, so a
     * successful response holds at least one group. The conversion runs outside any try block, so
     * an exception thrown while mapping a policy's enums reaches the caller as is, not as an
     * AMEException.
     */
    @Override
    public DescribeScalingGroupResourcesResponse describeScalingGroupResourceInfo(DescribeScalingGroupResourcesRequest describeSGRequest) {
        // Logged before the null check, so a null request is still recorded at debug level.
        LOGGER.debug("describeScalingGroupResourceInfo start, request={}", describeSGRequest);
        if (describeSGRequest == null) {
            LOGGER.error("AMEImpl.describeScalingGroupResource(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }

        // The proxy is looked up on each call rather than cached, so every request goes through
        // the framework's current binding.
        IScaling scalingGroupHandler = (IScaling) ServiceProxyFactory.lookup(IScaling.class);
        DescribeAutoScalingGroupsRequest amereq = new DescribeAutoScalingGroupsRequest(
                describeSGRequest.getUserID(), describeSGRequest.getUserRole());
        // Both the group ID and the app ID are copied as given; this method filters nothing
        // itself.
        amereq.setGroupID(describeSGRequest.getGroupId());
        amereq.setAppID(describeSGRequest.getAppID());

        DescribeAutoScalingGroupsResponse scalingGroupsResponse = null;
        // Any exception from the backend, checked or not, is replaced by an AMEException with code
        // 4820005; the original cause only goes to the log.
        try {
            scalingGroupsResponse = scalingGroupHandler.describeAutoScalingGroups(amereq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.describeScalingGroupResource(): invoke AME failed.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "exception occurs when invoking AME"));
        }

        if (scalingGroupsResponse == null) {
            LOGGER.error("AMEImpl.describeScalingGroupResource(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "AME no response"));
        }

        // A nonzero result becomes the error code itself; for example, a result of 12 yields
        // getResponseMessage("12", "AME return errorCode=12").
        if (scalingGroupsResponse.getResult() != 0) {
            LOGGER.error("AMEImpl.describeScalingGroupResource(): AME return result = {}", scalingGroupsResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(scalingGroupsResponse.getResult()),
                    "AME return errorCode=" + scalingGroupsResponse.getResult()));
        }

        List<AutoScalingGroup> scalingGroups = scalingGroupsResponse.getAutoScalingGroups();
        // The null test comes first, so size() is never called on a null list.
        if (scalingGroups == null || scalingGroups.size() == 0) {
            LOGGER.error("AMEImpl.describeScalingGroupResource(): AME return scalingGroups is null");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "Error in AME"));
        }

        DescribeScalingGroupResourcesResponse describeScalingGroupsResponse =
                new DescribeScalingGroupResourcesResponse();
        // "0" mirrors the zero result accepted above and marks success for the caller.
        describeScalingGroupsResponse.setResCode("0");
        describeScalingGroupsResponse.setAutoScalingGroups(
                convertScalingGroupsToTopoScalingGroups(scalingGroups));

        return describeScalingGroupsResponse;
    }

    /**
     * Starts the given policies through IScalingPolicyHandler. Only the user ID, the role and the
     * policy ID list are forwarded. The list is not inspected here, so a null or empty list
     * reaches the handler unchanged.
     */
    @Override
    public StartScalingPolicyResponse startScalingPolicyResource(
            StartScalingPolicyRequest startScalingPolicyRequest) {
        // The null check must come before toString() below, which would otherwise throw a
        // NullPointerException.
        if (startScalingPolicyRequest == null) {
            LOGGER.error("AMEImpl.startScalingPolicy(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("StartScalingPolicyRequest is {}", startScalingPolicyRequest.toString());

        // Fully qualified because the simple name StartScalingPolicyRequest is already imported
        // for the outward request type of this interface.
        com.misator.ame.scalingpolicy.itfc.request.StartScalingPolicyRequest amereq = new
                com.misator.ame.scalingpolicy.itfc.request.StartScalingPolicyRequest(
                startScalingPolicyRequest.getUserID(),
                startScalingPolicyRequest.getUserRole());
        amereq.setPolicyIds(startScalingPolicyRequest.getPolicyIds());

        // Looked up after the backend request is built, so a failed lookup happens only for
        // non-null requests.
        IScalingPolicyHandler scalingPolicyHandler = (IScalingPolicyHandler)
                ServiceProxyFactory.lookup(IScalingPolicyHandler.class);
        com.misator.ame.scalingpolicy.itfc.response.StartScalingPolicyResponse response = null;
        try {
            response = scalingPolicyHandler.startScalingPolicy(amereq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.startScalingPolicy(): invoke AME failed.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "exception occurs when invoking AME"));
        }

        if (response == null) {
            LOGGER.error("AMEImpl.startScalingPolicy(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        // Same mapping as in the other handlers: the backend's nonzero result is passed on as the
        // message code.
        if (response.getResult() != 0) {
            LOGGER.error("AMEImpl.startScalingPolicy(): AME return result = {}", response
                    .getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(
                    response.getResult()), "AME return errorCode=" + response.getResult()));
        }

        // The response carries only the success code; the started policy IDs are not echoed back.
        StartScalingPolicyResponse startScalingPolicyResponse = new StartScalingPolicyResponse();
        startScalingPolicyResponse.setResCode("0");
        return startScalingPolicyResponse;
    }

    /**
     * Mirrors startScalingPolicyResource step for step, calling stopScalingPolicy with the same
     * user ID, role and policy IDs.
     */
    @Override
    public StopScalingPolicyResponse stopScalingPolicyResource(StopScalingPolicyRequest stopPolicyRequest) {
        if (stopPolicyRequest == null) {
            LOGGER.error("AMEImpl.stopScalingPolicy(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("StopScalingPolicyRequest is {}", stopPolicyRequest.toString());

        // Fully qualified for the same reason as in the start method: the simple name is taken by
        // the imported outward request.
        com.misator.ame.scalingpolicy.itfc.request.StopScalingPolicyRequest amereq = new
                com.misator.ame.scalingpolicy.itfc.request.StopScalingPolicyRequest
                (stopPolicyRequest.getUserID(), stopPolicyRequest.getUserRole());
        // The policy ID list is handed over as is; no filtering or de-duplication is done here.
        amereq.setPolicyIds(stopPolicyRequest.getPolicyIds());

        IScalingPolicyHandler scalingPolicyHandler =
                (IScalingPolicyHandler) ServiceProxyFactory.lookup(IScalingPolicyHandler.class);
        com.misator.ame.scalingpolicy.itfc.response.StopScalingPolicyResponse response = null;
        try {
            response = scalingPolicyHandler.stopScalingPolicy(amereq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.stopScalingPolicy: invoke AME failed.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "exception occurs when invoking AME"));
        }

        if (response == null) {
            LOGGER.error("AMEImpl.stopScalingPolicy(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        if (response.getResult() != 0) {
            LOGGER.error("AMEImpl.stopScalingPolicy(): AME return result = {}", response
                    .getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(
                    response.getResult()), "AME return errorCode=" + response.getResult()));
        }

        StopScalingPolicyResponse stopScalingPolicyResponse = new StopScalingPolicyResponse();
        stopScalingPolicyResponse.setResCode("0");
        return stopScalingPolicyResponse;
    }

    /**
     * Creates one policy for a group. Unlike the start, stop and delete handlers, the request's
     * user ID and role are not copied into CreateGroupPolicyRequest; only the group ID and the
     * parsed policy are sent. A thrown exception maps to code 4822001, while a null response maps
     * to 4820005.
     */
    @Override
    public CreateScalingPolicyResponse createScalingPolicy(CreateScalingPolicyRequest createScalingPolicyRequest) {
        if (createScalingPolicyRequest == null) {
            LOGGER.error("AMEImpl.createScalingPolicy(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("AMEImpl.createScalingPolicy: {}", createScalingPolicyRequest.toString());

        // Looked up before parsing, so a body that fails to parse still costs one lookup.
        IScalingPolicyHandler scalingPolicyHandler = (IScalingPolicyHandler)
                ServiceProxyFactory.lookup(IScalingPolicyHandler.class);

        // The backend request type takes a list of policies even though this path always supplies
        // exactly one.
        CreateGroupPolicyRequest createPolicytRequest = new CreateGroupPolicyRequest();
        createPolicytRequest.setGroupId(createScalingPolicyRequest.getGroupId());
        List<Policy> policies = new ArrayList<Policy>();
        // A body that cannot be parsed is rejected here with an AMEException, so the create call
        // is not made.
        Policy policy = parseJsonToJavaObject(createScalingPolicyRequest.getPolicyBody());
        // One request body always yields exactly one Policy, so the list sent has a single
        // element.
        policies.add(policy);
        createPolicytRequest.setPolicies(policies);
        CreateGroupPolicyResponse createGroupPolicyResponse = null;

        // Only the call itself is guarded; the result checks below run outside the try, so their
        // exceptions are not rewrapped with code 4822001.
        try {
            createGroupPolicyResponse = scalingPolicyHandler.createScalingPolicy(createPolicytRequest);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.createScalingPolicy: invoke AME exception.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4822001", "invoke AME createScalingPolicy exception"));
        }

        // On success the first ID in getPolicyIds() is returned, cast to String, with code "0".
        // This requires a non-empty ID list, because get(0) on an empty list throws
        // IndexOutOfBoundsException, which is not an AMEException.
        if (createGroupPolicyResponse != null && createGroupPolicyResponse.getResult() == 0) {
            return new CreateScalingPolicyResponse((String) createGroupPolicyResponse.getPolicyIds()
                    .get(0), String.valueOf(0), null);
        } else if (createGroupPolicyResponse != null) {
            // A response with a nonzero result is reported with that result as its code, in the
            // same way as the other handlers.
            LOGGER.error("AMEImpl.createScalingPolicy: AME return errorCode="
                    + createGroupPolicyResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    String.valueOf(createGroupPolicyResponse.getResult()),
                    "AME return errorCode=" + createGroupPolicyResponse.getResult()));
        } else {
            // Reached only when the handler returned null without throwing.
            LOGGER.error("AMEImpl.createScalingPolicy: AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }
    }

    /**
     * Deletes policies by ID through IScalingPolicyHandler, with the same null, exception and
     * result checks as the start and stop handlers.
     */
    @Override
    public DeletePolicyResponse deleteScalingPolicy(DeletePolicyRequest deletePolicyReq) {
        if (deletePolicyReq == null) {
            LOGGER.error("AMEImpl.deleteScalingPolicy(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("deleteScalingPolicy request is {}", deletePolicyReq.toString());

        // The user ID and role are passed on, so any permission checks are left to the backend.
        DeleteScalingPolicyRequest amereq =
                new DeleteScalingPolicyRequest(deletePolicyReq.getUserID(),
                        deletePolicyReq.getUserRole());
        // The IDs are forwarded unchanged; an empty or null list is not rejected here.
        amereq.setPolicyIds(deletePolicyReq.getPolicyIds());

        IScalingPolicyHandler scalingPolicyHandler =
                (IScalingPolicyHandler) ServiceProxyFactory.lookup(IScalingPolicyHandler.class);
        DeleteScalingPolicyReponse response = null;
        try {
            response = scalingPolicyHandler.deleteScalingPolicy(amereq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.deleteScalingPolicy(): invoke AME failed.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "exception occurs when invoking AME"));
        }

        if (response == null) {
            LOGGER.error("AMEImpl.deleteScalingPolicy(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        if (response.getResult() != 0) {
            LOGGER.error("AMEImpl.deleteScalingPolicy(): AME return result = {}", response
                    .getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(
                    response.getResult()), "AME return errorCode=" + response.getResult()));
        }

        DeletePolicyResponse deletePolicyResponse = new DeletePolicyResponse();
        deletePolicyResponse.setResCode("0");
        return deletePolicyResponse;
    }

    /**
     * Replaces one policy. Its settings come from the JSON body, while the policy ID and status
     * come from the request fields. As in create, a thrown exception maps to code 4822001 and a
     * null response to 4820005.
     */
    @Override
    public UpdateScalingPolicyResponse updateScalingPolicy(UpdateScalingPolicyRequest updateScalingPolicyRequest) {
        if (updateScalingPolicyRequest == null) {
            LOGGER.error("AMEImpl.updateScalingPolicy(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("AMEImpl.updateScalingPolicy: {}", updateScalingPolicyRequest.toString());

        IScalingPolicyHandler scalingPolicyHandler = (IScalingPolicyHandler)
                ServiceProxyFactory.lookup(IScalingPolicyHandler.class);
        // No user ID or role is copied into UpdateGroupPolicyRequest; it carries only the policy.
        UpdateGroupPolicyRequest updatePolicyRequest = new UpdateGroupPolicyRequest();
        List<Policy> policies = new ArrayList<Policy>();
        // Parsing happens before the ID and status are set, so these two request fields win over
        // any values the body held.
        Policy policy = parseJsonToJavaObject(updateScalingPolicyRequest.getPolicyBody());

        policy.getPolicyInfo().setPolicyId(updateScalingPolicyRequest.getPolicyId());
        // The status string must match a GroupPolicyState constant name exactly, including case.
        // Enum.valueOf throws NullPointerException for null and IllegalArgumentException for an
        // unknown name. Both are thrown outside any try, so the caller sees them unwrapped.
        policy.getPolicyInfo().setStatus(GroupPolicyState.valueOf(updateScalingPolicyRequest.getPolicyStatus()));
        policies.add(policy);
        // The one-element list only serves to pick the same Policy back out; the backend request
        // holds a single policy.
        updatePolicyRequest.setPolicy(policies.get(0));
        UpdateGroupPolicyResponse updateGroupPolicyResponse = null;
        // Only the backend call is guarded; parse and enum errors above have already surfaced by
        // this point.
        try {
            updateGroupPolicyResponse = scalingPolicyHandler.updateScalingPolicy(updatePolicyRequest);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.updateScalingPolicy: invoke AME exception.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4822001", "invoke AME updateScalingPolicy exception"));
        }

        if (updateGroupPolicyResponse == null) {
            LOGGER.error("AMEImpl.updateScalingPolicy(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        if (updateGroupPolicyResponse.getResult() != 0) {
            LOGGER.error("AMEImpl.updateScalingPolicy(): AME return result = {}",
                    updateGroupPolicyResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    String.valueOf(updateGroupPolicyResponse.getResult()),
                    "AME return errorCode=" + updateGroupPolicyResponse.getResult()));
        }

        UpdateScalingPolicyResponse updateScalingPolicyResponse = new UpdateScalingPolicyResponse();
        updateScalingPolicyResponse.setResCode("0");
        return updateScalingPolicyResponse;
    }

    /**
     * Copies seven group settings into an UpdateAutoScalingGroupRequest and calls IScaling. The
     * min, max and desired sizes are not checked against each other here; any such check is up to
     * the backend.
     */
    @Override
    public UpdateScalingGroupResponse updateScalingGroup(UpdateScalingGroupRequest updateScaingGroupReq) {
        if (updateScaingGroupReq == null) {
            LOGGER.error("AMEImpl.updateScalingGroup(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        LOGGER.info("AMEImpl.updateScalingGroup: {}", updateScaingGroupReq.toString());

        // Same per-call lookup as in describeScalingGroupResourceInfo.
        IScaling scaGroupHandler = (IScaling) ServiceProxyFactory.lookup(
                IScaling.class);

        // The second constructor argument comes from getUserType(), where the policy handlers pass
        // getUserRole().
        UpdateAutoScalingGroupRequest updateGroupReq =
                new UpdateAutoScalingGroupRequest(updateScaingGroupReq.getUserID(),
                        updateScaingGroupReq.getUserType());
        // Each field is copied as is, including nulls, so the backend receives exactly what the
        // caller sent.
        updateGroupReq.setCoolDown(updateScaingGroupReq.getCoolDown());
        updateGroupReq.setGroupDesc(updateScaingGroupReq.getGroupDesc());
        updateGroupReq.setGroupID(updateScaingGroupReq.getGroupID());
        updateGroupReq.setGroupName(updateScaingGroupReq.getGroupName());
        updateGroupReq.setMaxSize(updateScaingGroupReq.getMaxSize());
        updateGroupReq.setMinSize(updateScaingGroupReq.getMinSize());
        // The outward name desireValue maps to desiredCapacity;
        // convertScalingGroupsToTopoScalingGroups maps it back the other way.
        updateGroupReq.setDesiredCapacity(updateScaingGroupReq.getDesireValue());

        UpdateAutoScalingGroupResponse updateGroupResponse = null;
        try {
            updateGroupResponse = scaGroupHandler.updateAutoScalingGroup(updateGroupReq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.updateScalingGroup: invoke AME exception.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4822001", "invoke AME updateAutoScalingGroup exception"));
        }

        // Checked before getResult(), which would otherwise throw a NullPointerException.
        if (updateGroupResponse == null) {
            LOGGER.error("AMEImpl.updateScalingGroup(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        if (updateGroupResponse.getResult() != 0) {
            LOGGER.error("AMEImpl.updateScalingGroup(): AME return result = {}",
                    updateGroupResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    String.valueOf(updateGroupResponse.getResult()),
                    "AME return errorCode=" + updateGroupResponse.getResult()));
        }

        UpdateScalingGroupResponse updateGroupRes = new UpdateScalingGroupResponse();
        updateGroupRes.setResCode("0");
        return updateGroupRes;
    }

    /**
     * Never returns null. If the body cannot be parsed, the error is logged and an AMEException is
     * thrown, so create and update calls do not send a policy in that case. The returned Policy
     * always carries a PolicyInfo and a metric list. Callers can call getPolicyInfo() on the result
     * without a null check.
     */
    private Policy parseJsonToJavaObject(String jsonBody) {
        Policy policy = new Policy();
        PolicyInfo policyInfo = new PolicyInfo();
        List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
        try {
            // JSONObject.fromObject parses the string with json-lib; malformed text throws an
            // exception that the catch below turns into code 4800001.
            JSONObject jacksonObject = JSONObject.fromObject(jsonBody);
            // toBean copies matching JSON keys into PolicyInfoBody properties; keys with no
            // matching property do not reach the bean.
            PolicyInfoBody policyInfoBody = (PolicyInfoBody) JSONObject.toBean(jacksonObject, PolicyInfoBody.class);
            // Fills policyInfo in place before the metrics are read. If a later step fails, the
            // whole parse is rejected.
            policyInfoBody.transToPolicyInfo(policyInfo);

            // Metrics are read from the body's configurations after the policy fields. Each
            // element becomes a PolicyMetricInfoBody and then a MetricInfo, keeping the array's
            // order.
            JSONArray jsonArray = policyInfoBody.transConfigurationsToJSONArray();
            // The result of toCollection is cast to List through a raw type, so the element type
            // is not checked at compile time.
            List<PolicyMetricInfoBody> policyMetricInfoBodys = (List) JSONArray.toCollection(jsonArray, PolicyMetricInfoBody.class);
            // An empty configurations array gives an empty metric list, not an error.
            for (PolicyMetricInfoBody policyMetricInfoBody : policyMetricInfoBodys) {
                metricInfos.add(policyMetricInfoBody.toMetricInfo());
            }
        } catch (Exception e) {
            // The catch takes every Exception, including ones from transToPolicyInfo and
            // toMetricInfo, and reports them all with the same code 4800001 used for a null
            // request.
            LOGGER.error("Cannot parse Policy jsonBody in parseJsonToJavaObject()", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }
        // These are set only after the whole parse succeeds, so a caller never gets a half-filled
        // Policy back.
        policy.setPolicyInfo(policyInfo);
        policy.setMetricInfos(metricInfos);
        LOGGER.info("AMEImpl.parseJsonToJavaObject end return value: {}", policy);
        return policy;
    }

    /**
     * Builds one TopoAutoScalingGroup per backend group, in the same order. The caller has already
     * ensured the list is non-empty.
     */
    private List<TopoAutoScalingGroup> convertScalingGroupsToTopoScalingGroups(List<AutoScalingGroup> scalingGroups) {
        List<TopoAutoScalingGroup> topoAutoScalingGroups = new ArrayList<TopoAutoScalingGroup>();
        // Each group's policies are converted in full before the next group starts, so one bad
        // policy stops the whole conversion.
        for (AutoScalingGroup scalingGroup : scalingGroups) {
            TopoAutoScalingGroup topoScalingGroup = new TopoAutoScalingGroup();
            topoScalingGroup.setCoolDown(scalingGroup.getCoolDown());
            topoScalingGroup.setMaxSize(scalingGroup.getMaxSize());
            topoScalingGroup.setMinSize(scalingGroup.getMinSize());
            // desiredCapacity becomes desireValue, the reverse of the mapping done in
            // updateScalingGroup.
            topoScalingGroup.setDesireValue(scalingGroup.getDesiredCapacity());
            topoScalingGroup.setName(scalingGroup.getGroupName());
            // The scaling status is copied as the group status without conversion.
            topoScalingGroup.setStatus(scalingGroup.getScalingStatus());
            topoScalingGroup.setDescription(scalingGroup.getGroupDesc());
            topoScalingGroup.setVmTotal(scalingGroup.getVmTotal());
            topoScalingGroup.setVmRunning(scalingGroup.getVmRunning());
            topoScalingGroup.setNics(scalingGroup.getNics());
            // This can be null, because getTopoPolicyInfos returns null rather than an empty list
            // for a group with no policies.
            List<TopoPolicyInfo> policies = getTopoPolicyInfos(scalingGroup);
            topoScalingGroup.setPolicies(policies);
            topoAutoScalingGroups.add(topoScalingGroup);
        }

        return topoAutoScalingGroups;
    }

    /**
     * Converts a group's policies in index order. Returns null, not an empty list, when the
     * backend gives none or an empty list. Each element is cast to Policy; an element of another
     * type throws ClassCastException.
     */
    private List<TopoPolicyInfo> getTopoPolicyInfos(AutoScalingGroup scalingGroup) {
        List<TopoPolicyInfo> policies = new ArrayList<TopoPolicyInfo>();
        // getPolicies() is called again for each check and each element; the code assumes it
        // returns the same list every time.
        if (scalingGroup.getPolicies() == null || scalingGroup.getPolicies().size() == 0) {
            LOGGER.info("AMEImpl.convertScalingGroupsToTopoScalingGroups() get policies from AME is null!");
            return null;
        }
        // The size is read once before the loop; the list is not modified while the loop runs.
        int size = scalingGroup.getPolicies().size();
        for (int i = 0; i < size; i++) {
            policies.add(convertPolicyInfoToTopoPolicyInfo(
                    (Policy) scalingGroup.getPolicies().get(i)));
        }
        return policies;
    }

    /**
     * Maps a policymanager Policy onto a TopoPolicyInfo. Each enum is converted by passing its
     * toString() text to the target enum's valueOf, so the two enum types must share constant
     * names. A null field throws NullPointerException and an unmatched name throws
     * IllegalArgumentException. The JSON body is built last, from the finished object.
     */
    private TopoPolicyInfo convertPolicyInfoToTopoPolicyInfo(Policy policy) {
        TopoPolicyInfo topoPolicyInfo = new TopoPolicyInfo();
        PolicyInfo policyInfo = policy.getPolicyInfo();
        // Conversion by name, for example a source constant whose toString() gives X maps to
        // ScalingPolicyActionType.X. This holds only while toString() returns the constant name.
        topoPolicyInfo.setActionType(ScalingPolicyActionType.valueOf(
                policyInfo.getActionType().toString()));
        topoPolicyInfo.setCooldown(policyInfo.getCoolDown());
        topoPolicyInfo.setDescription(policyInfo.getDescription());
        topoPolicyInfo.setPolicyId(policyInfo.getPolicyId());
        topoPolicyInfo.setPolicyName(policyInfo.getPolicyName());
        // The status goes from the policymanager state enum to ScalingPolicyState, using the same
        // name rule.
        topoPolicyInfo.setStatus(ScalingPolicyState.valueOf(policyInfo
                .getStatus().toString()));
        topoPolicyInfo.setAdjustmentType(PolicyAdjustmentType.valueOf(policyInfo
                .getAdjustmentType().toString()));
        topoPolicyInfo.setAdjustStep(policyInfo.getAdjustStep());
        // The names cross over here: collectInterval feeds statisticsPeriod and collectPeriod
        // feeds collectTimes. parseJavaObjectToJson reads these topo names back when rebuilding
        // the body.
        topoPolicyInfo.setStatisticsPeriod(policyInfo.getCollectInterval());
        topoPolicyInfo.setCollectTimes(policyInfo.getCollectPeriod());

        // The metric list must not be null, because the for-each loop would throw a
        // NullPointerException; an empty list gives an empty topo list.
        List<MetricInfo> metricInfos = policy.getMetricInfos();
        List<PolicyMetricInfo> topoMetrics = new ArrayList<PolicyMetricInfo>();
        for (MetricInfo metricinfo : metricInfos) {
            PolicyMetricInfo topoMetricInfo = new PolicyMetricInfo();
            // The comparison operator, statistic type and metric type each use the same
            // toString()-to-valueOf mapping as the policy enums.
            topoMetricInfo.setComparisonOperator(PolicyComparisonOperator.valueOf(
                    metricinfo.getComparisonOperator().toString()));
            topoMetricInfo.setStatisticType(PolicyStatisticType.valueOf(
                    metricinfo.getStatisticType().toString()));
            topoMetricInfo.setMetricType(PolicyMetricType.valueOf(metricinfo.getMetricType().toString()));
            // The threshold is stored as the topo metric value without conversion.
            topoMetricInfo.setMetricValue(metricinfo.getMetricThreshold());
            topoMetrics.add(topoMetricInfo);
        }

        topoPolicyInfo.setMetricInfos(topoMetrics);
        // This must come after setMetricInfos, because parseJavaObjectToJson reads the metrics
        // back from topoPolicyInfo; calling it earlier would read metrics not yet set.
        topoPolicyInfo.setPolicyBody(parseJavaObjectToJson(topoPolicyInfo));

        return topoPolicyInfo;
    }

    /**
     * Serializes a TopoPolicyInfo back into the body format that parseJsonToJavaObject reads. Enum
     * fields are written with name(). If serialization fails, the error is only logged and null is
     * returned, so describe still succeeds but that policy has a null policyBody.
     */
    private String parseJavaObjectToJson(TopoPolicyInfo topoPolicyInfo) {
        // The last constructor argument is null; the metrics are added separately below as a JSON
        // array.
        PolicyInfoBody policyInfoBody = new PolicyInfoBody(topoPolicyInfo.getPolicyName(),
                topoPolicyInfo.getDescription(), topoPolicyInfo.getCooldown(),
                topoPolicyInfo.getActionType().name(), topoPolicyInfo.getAdjustmentType().name(),
                topoPolicyInfo.getAdjustStep(), topoPolicyInfo.getStatisticsPeriod(),
                topoPolicyInfo.getCollectTimes(), null);

        // Each PolicyMetricInfo is wrapped in a PolicyMetricInfoBody, in list order; a null metric
        // list makes this loop throw before the try is reached.
        List<PolicyMetricInfoBody> metricBody = new ArrayList<>();
        List<PolicyMetricInfo> metricInfos = topoPolicyInfo.getMetricInfos();
        for (PolicyMetricInfo metricInfo : metricInfos) {
            metricBody.add(new PolicyMetricInfoBody(metricInfo));
        }
        try {
            JSONArray jsonMetric = JSONArray.fromObject(metricBody);
            JSONObject json = JSONObject.fromObject(policyInfoBody);
            // element() sets the key, so whatever bean serialization put under configurations is
            // replaced by the metric array.
            json.element("configurations", jsonMetric);
            return json.toString();
        } catch (Exception e) {
            // Only JSON building is guarded here; a failure yields the null return below instead
            // of an exception.
            LOGGER.error("Cannot parse TopoPolicyInfo in parseJavaObjectToJson()", e);
        }
        // Reached only after a caught serialization failure; the success path returns inside the
        // try.
        return null;
    }

    /**
     * Fetches the listeners bound for one NIC key of a group. The key is sent as a single-element
     * list and the same key is used to read the answer back out of the returned map. Unlike
     * describeScalingGroupResourceInfo, only the user ID is sent, with no role or app ID.
     */
    @Override
    public DescribeSGBindVlbListenerResponse describeSGBindVlbListenerInfo(
            DescribeSGBindVlbListenerRequest req) {
        LOGGER.debug("describeSGBindVlbListenerInfo start, request={}", req);

        // Unlike the other handlers, the start is logged at debug level before this check, as in
        // describeScalingGroupResourceInfo.
        if (req == null) {
            LOGGER.error("AMEImpl.describeSGBindVlbListenerInfo(): request parameter is null.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4800001"));
        }

        IScaling scalingGroupHandler = (IScaling) ServiceProxyFactory.lookup(IScaling.class);
        // This request type is built from the user ID alone.
        DescribeAutoSGBindInfoRequest amereq = new DescribeAutoSGBindInfoRequest(
                req.getUserID());
        amereq.setGroupID(req.getGroupId());
        // A null NIC key is added as a null element and is not rejected here.
        List<String> nicKeys = new ArrayList<String>();
        nicKeys.add(req.getNicKey());
        amereq.setNicKeys(nicKeys);

        DescribeAutoSGBindInfoResponse nicInfosResponse = null;
        try {
            nicInfosResponse = scalingGroupHandler.describeAutoSGBindInfo(amereq);
        } catch (Exception e) {
            LOGGER.error("AMEImpl.describeSGBindVlbListenerInfo(): invoke AME failed.", e);
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "exception occurs when invoking AME"));
        }

        if (nicInfosResponse == null) {
            LOGGER.error("AMEImpl.describeSGBindVlbListenerInfo(): AME no response.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(
                    "4820005", "AME no response"));
        }

        if (nicInfosResponse.getResult() != 0) {
            LOGGER.error("AMEImpl.describeSGBindVlbListenerInfo(): AME return result = {}",
                    nicInfosResponse.getResult());
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage(String.valueOf(
                    nicInfosResponse.getResult()), "AME return errorCode=" + nicInfosResponse.getResult()));
        }

        // Only a null map is rejected; an empty map, or one without the requested key, passes this
        // check.
        Map<String, List<VLBListener>> nicBindInfos = nicInfosResponse.getNicBindInfo();
        if (null == nicBindInfos) {
            LOGGER.error("AMEImpl.describeSGBindVlbListenerInfo(): AME return scalingGroups is null or not not equals to 1.");
            throw new AMEException(SSPResponseMsgFactoryImpl.getResponseMessage("4820005", "Error in AME"));
        }

        DescribeSGBindVlbListenerResponse resp = new DescribeSGBindVlbListenerResponse();
        resp.setResCode("0");
        // Map.get returns null when the key is missing, so a successful response can carry a null
        // listener list.
        resp.setNicBindInfoList(nicBindInfos.get(req.getNicKey()));
        LOGGER.debug("describeSGBindVlbListenerInfo end, response={}", resp);
        return resp;
    }

    /**
     * Delegates straight to the instance from RemoteInstFactory.getScalingInst(). None of the
     * null, exception or result checks used by the other handlers are applied here.
     */
    @Override
    public UpdateScalingBindVmResponse updateScalingBindVlb(UpdateScalingBindVlbRequest req) {
        // Whatever the remote instance returns or throws, including a null request, passes through
        // unchanged.
        return RemoteInstFactory.getScalingInst().updateScalingBindVlb(req);
    }
}
