/*
 * Wraps calls to the remote scaling service for scaling group tasks: fetching a group's basic
 * info, polling a group's status until an operation finishes, and turning a scaling group JSON
 * description into policy objects. A single eagerly created instance is shared through
 * getInstance. waitSGOperateComplete drives getScalingGroupStatus in a timed loop and compares
 * each reported status with the request's target and failure statuses. getPolicyFromJson makes no
 * remote calls and only reads the JSON it is given.
 */
package com.misator.ame.scalinggroup.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.policymanager.itfc.ingroup.model.ActionType;
import com.misator.ame.policymanager.itfc.ingroup.model.AdjustmentType;
import com.misator.ame.policymanager.itfc.ingroup.model.ComparisonOperator;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricType;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.StatisticType;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;
import com.misator.ame.scaling.itfc.request.GetScalingGroupStatusRequest;
import com.misator.ame.scaling.itfc.request.QuerySGBasicInfoRequest;
import com.misator.ame.scaling.itfc.response.GetScalingGroupStatusResponse;
import com.misator.ame.scaling.itfc.response.QuerySGBasicInfoResponse;
import com.misator.ame.scalinggroup.business.model.WaitingSGOperateRequest;
import com.misator.ame.software.business.impl.RemoteInstFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public final class SGCommonOperate {

    private final AppLogger LOGGER = AppLogger.getInstance(SGCommonOperate.class);

    /**
     * Created when the class loads; because the constructor is private, getInstance is the only
     * way to reach it.
     */
    private static SGCommonOperate sgOperate = new SGCommonOperate();

    private SGCommonOperate() {
    }

    public static SGCommonOperate getInstance() {
        return sgOperate;
    }

    /**
     * get scalinggroup basic info
     * 
     * @throws StackException
     */
    public ScalingGroupBasicInfo getScalingBaseInfo(String phyID) throws StackException {
        LOGGER.debug("Enter getScalingBaseInfo, groupID : {}", phyID);

        // A blank ID fails fast with 5100001 before any remote call. An exception, a null response
        // or a non-zero result from the service all become 5100003. A successful query with no
        // groups returns null, and otherwise only the first group in the list is returned.
        if (StringHelper.isNullOrEmpty(phyID)) {
            LOGGER.error("describe scalinggroup miss reqired parameter, physical ID is null or empty");
            throw new StackException(5100001);
        }

        QuerySGBasicInfoRequest queryRequest = new QuerySGBasicInfoRequest("1", "admin");
        queryRequest.setGroupID(phyID);

        QuerySGBasicInfoResponse queryResponse = null;
        try {
            queryResponse = RemoteInstFactory.getScalingInst().querySGBasicInfo(queryRequest);
        } catch (Exception e) {
            LOGGER.error("call IScaling.querySGBasicInfo error", e);
            throw new StackException(5100003, "create ScalingGroup failed");
        }
        if (null != queryResponse && 0 == queryResponse.getResult()) {

            if (null == queryResponse.getScalingGroups() || queryResponse.getScalingGroups().isEmpty()) {
                LOGGER.error("scalinggroup {} maybe is not exist, querySGBasicInfo response", queryResponse);
                return null;
            }

            LOGGER.debug("Leave describe scalinggroup");
            return queryResponse.getScalingGroups().get(0);
        } else {
            LOGGER.error("call IScaling.querySGBasicInfo failed, response : {}", queryResponse);
            throw new StackException(5100003, "create ScalingGroup failed");
        }
    }

    /**
     * create/delete ScalingGroup or add/delete instance execute complete or not by polling scalinggroup status
     * 
     * @return 0 on success, -1 on failure, 1 on timeout
     * @throws StackException
     */
    protected int waitSGOperateComplete(WaitingSGOperateRequest request) throws StackException {

        List<String> list = null;
        String status = null;

        int eachTime = request.getEachTime();
        int maxTimes = 0;
        // Polls allowed = maxTime / eachTime + 1 with integer division, so maxTime 60000 and
        // eachTime 5000 give 13 polls, and maxTime 3000 with eachTime 5000 still gives 1 poll. An
        // eachTime of 0 throws ArithmeticException and gives 0 polls, so the method returns the
        // timeout value 1 without querying.
        try {
            maxTimes = request.getMaxTime() / eachTime + 1;
        } catch (ArithmeticException e) {
            LOGGER.error("waitSGOperateComplete, ecah time is {}", eachTime);
            maxTimes = 0;
        }

        String targetStatus = request.getTargetStatus();
        String failStatus = request.getFailTargetStatus();
        Iterator<String> itr = null;

        for (int i = 0; i < maxTimes; i++) {

            list = getScalingGroupStatus(request.getPhysicalID(), request.getUserID(), request.getUserRole());
            // A failed status query ends the wait with an exception instead of being retried on
            // the next poll.
            if (null == list) {
                LOGGER.error("describe ScalingGroup status error, return null");
                throw new StackException(5100003, "describe scalinggroup status error, return null");
            }

            // scalinggroup delete complete
            if (null == list.get(0) && "delete".equals(request.getOperateType())) {
                LOGGER.debug("Scaling group delete sucess!");
                return 0;
            }

            // getScalingGroupStatus returns either null or a one-element list. Removing a status
            // that equals the target therefore empties the list, and the check below returns 0. A
            // failure status returns -1 at once. Any other status, including null on a non-delete
            // operation, leaves the list non-empty, so the loop sleeps and polls again.
            itr = list.iterator();
            while (itr.hasNext()) {
                status = itr.next();

                if (null != targetStatus && targetStatus.equals(status)) {
                    LOGGER.debug("Scaling group operate sucess! current status : {}", status);
                    itr.remove();
                } else if (null != failStatus && failStatus.equals(status)) {
                    LOGGER.debug("Scaling group operate failed! current status : {}", status);
                    return -1;
                }
            }

            if (list.isEmpty()) {
                LOGGER.debug("Scaling group operate sucess!");
                return 0;
            }

            // The sleep follows every unfinished poll, the last one included. With 13 polls of
            // 5000 ms the method therefore waits about 65000 ms before returning 1. An interrupt
            // during the sleep ends the wait with 5100003.
            try {
                LOGGER.debug("waitSGOperateComplete on times {}", i);
                Thread.sleep(eachTime);
            } catch (InterruptedException e) {
                LOGGER.error("Thread sleep error");
                throw new StackException(5100003, "describe scalinggroup status error, return null");
            }

        }

        LOGGER.error("Scaling group operate over time({}), each time is {}", new Object[] {
                Integer.valueOf(request.getMaxTime()), Integer.valueOf(eachTime)});
        return 1;
    }

    /**
     * call IScaling.getScalingGroupStatus get ScalingGroup status
     */
    private List<String> getScalingGroupStatus(String phyID, String userID, String userRole) {

        // Only the user ID and group ID go into the request. A thrown call is logged and leaves
        // response null, so it is reported like a null response: the method returns null, as it
        // also does for a non-zero result.
        GetScalingGroupStatusRequest request = new GetScalingGroupStatusRequest(userID);
        request.setGroupId(phyID);

        GetScalingGroupStatusResponse response = null;
        try {
            response = RemoteInstFactory.getScalingInst().getScalingGroupStatus(request);
        } catch (Exception e) {
            LOGGER.error("call IScaling.getScalingGroupStatus error");
        }
        if (null == response) {
            LOGGER.error("call IScaling.getScalingGroupStatus failed, response is null");
            return null;
        }
        if (0 != response.getResult()) {
            LOGGER.error("call IScaling.getScalingGroupStatus failed, response : {}", response);
            return null;
        }

        // The single entry is whatever status the service reports and may be null, which
        // waitSGOperateComplete reads as a finished delete.
        List<String> statusList = new ArrayList<String>();
        statusList.add(response.getResStatus());
        return statusList;
    }

    /**
     * get policy from scalinggroup info json string
     */
    protected List<Policy> getPolicyFromJson(JSONObject json, String groupPhyID) {

        List<Policy> policyList = new ArrayList<Policy>();

        Policy policy = null;
        PolicyInfo policyInfo = null;
        MetricInfo metricInfo = null;
        JSONObject metriJson = null;
        JSONArray metricConf = null;
        JSONObject action = null;
        List<MetricInfo> metricList = null;

        JSONArray policyJson = null;
        try {
            policyJson = json.optJSONArray("ScalingPolicies");
        } catch (JSONException e) {
            LOGGER.error("get policy from ScalingGroup is wrong");
            return Collections.emptyList();
        }
        // A missing ScalingPolicies array gives an empty list. The result is therefore empty when
        // there are no policies, null when any policy is malformed, and otherwise one Policy per
        // array entry in order.
        if (null == policyJson) {
            LOGGER.warn("ScalingGroup have no policy");
            return Collections.emptyList();
        }

        for (int policyIndex = 0; policyIndex < policyJson.size(); policyIndex++) {
            policy = new Policy();
            policyInfo = new PolicyInfo();
            metricList = new ArrayList<MetricInfo>();

            // MetricCondition may be absent. An empty object is used instead, so the optInt reads
            // below give 0, but the Configurations check later then rejects the policy.
            metriJson = policyJson.getJSONObject(policyIndex).optJSONObject("MetricCondition");
            if (null == metriJson) {
                metriJson = new JSONObject();
            }

            policyInfo.setPolicyName(policyJson.getJSONObject(policyIndex).optString("Name"));
            policyInfo.setGroupId(groupPhyID);
            policyInfo.setDescription(policyJson.getJSONObject(policyIndex).optString("Description"));
            // StatisticsPeriod feeds the collect interval, and CollectionTimes feeds the collect
            // period.
            policyInfo.setCollectInterval(metriJson.optInt("StatisticsPeriod"));
            policyInfo.setCollectPeriod(metriJson.optInt("CollectionTimes"));

            try {
                action = policyJson.getJSONObject(policyIndex).optJSONObject("Action");
                // Each of these raises IllegalArgumentException: a missing Action or AdjustStep, a
                // missing Configurations array, or an enum name that valueOf does not recognise (a
                // missing key reads as an empty string, which matches no constant). The catch
                // below then discards every policy parsed so far and returns null.
                if (null == action || null == action.optJSONObject("AdjustStep")) {
                    throw new IllegalArgumentException("policy action or adjust step is missing");
                }
                policyInfo.setActionType(ActionType.valueOf(action.optString("ActionType")));
                policyInfo
                        .setAdjustmentType(AdjustmentType.valueOf(action.optJSONObject("AdjustStep")
                                .optString("StepType")));
                policyInfo.setAdjustStep(action.optJSONObject("AdjustStep").optInt("StepValue"));
                policyInfo.setCoolDown(action.optInt("CoolDown"));

                policy.setPolicyInfo(policyInfo);

                metricConf = metriJson.optJSONArray("Configurations");
                if (null == metricConf) {
                    throw new IllegalArgumentException("policy metric configurations are missing");
                }
                for (int confIndex = 0; confIndex < metricConf.size(); confIndex++) {

                    metricInfo = new MetricInfo();
                    metricInfo.setMetricType(MetricType.valueOf(metricConf.getJSONObject(confIndex).optString(
                            "MetricType")));
                    metricInfo.setMetricThreshold(metricConf.getJSONObject(confIndex).optInt("MetricValue"));
                    metricInfo.setComparisonOperator(ComparisonOperator.valueOf(metricConf.getJSONObject(confIndex)
                            .optString("CompareOperator")));
                    metricInfo.setStatisticType(StatisticType.valueOf(metricConf.getJSONObject(confIndex).optString(
                            "StatisticType")));
                    metricList.add(metricInfo);
                }
            } catch (IllegalArgumentException e) {
                LOGGER.error("getPolicyFromJson failed when format string to int", e);
                return null;
            }
            // The metric list is attached only after all configurations parse. A policy whose
            // Configurations array is empty is still kept, with no metrics.
            policy.setMetricInfos(metricList);
            policyList.add(policy);
        }

        return policyList;
    }
}
