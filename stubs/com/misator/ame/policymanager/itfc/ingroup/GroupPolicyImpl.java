// Stand-in for the group-policy service (another server): checks scaling policies by the rules
// below. It keeps no state; the policies of groups are kept by the scaling service stand-in.
package com.misator.ame.policymanager.itfc.ingroup;

import com.misator.ame.policymanager.itfc.ingroup.model.AdjustmentType;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;
import com.misator.ame.policymanager.itfc.ingroup.request.CheckGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CheckGroupPolicyResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks policies: a name of 1 to 256 characters unique in the request, a description of at most
 * 1024, an action and an adjustment type, a step of at least 1 (at most 100 for a percentage),
 * a statistics period and a number of collections of at least 1, a cool-down of at least 0, and
 * at least one metric condition with all its parts and a threshold from 0 to 100 (the metrics
 * are usage percentages). The first policy that breaks a rule is named as the error object.
 */
public class GroupPolicyImpl implements IGroupPolicy {
    /** Result of a request without policies. */
    public static final int MISSING_PARAMETER = 5100001;

    /** Result of a request with an invalid policy. */
    public static final int INVALID_POLICY = 5100002;

    public GroupPolicyImpl() {
    }

    @Override
    public CheckGroupPolicyResponse checkGroupPolicy(CheckGroupPolicyRequest request) {
        CheckGroupPolicyResponse response = new CheckGroupPolicyResponse();
        if (request == null || request.getPolicies() == null || request.getPolicies().isEmpty()) {
            response.setResult(MISSING_PARAMETER);
            return response;
        }
        Set<String> names = new HashSet<String>();
        List<Policy> policies = request.getPolicies();
        for (int i = 0; i < policies.size(); i++) {
            Policy policy = policies.get(i);
            String invalid = findInvalid(policy, i);
            if (invalid == null && !names.add(policy.getPolicyInfo().getPolicyName())) {
                invalid = policy.getPolicyInfo().getPolicyName();
            }
            if (invalid != null) {
                response.setResult(INVALID_POLICY);
                response.setErrorObject(invalid);
                return response;
            }
        }
        response.setResult(0);
        return response;
    }

    /**
     * Returns null for a valid policy, else what names it in an error: its name, or its place in
     * the list when it has no usable name.
     */
    private String findInvalid(Policy policy, int index) {
        String place = "policy " + (index + 1);
        if (policy == null || policy.getPolicyInfo() == null) {
            return place;
        }
        PolicyInfo info = policy.getPolicyInfo();
        String name = info.getPolicyName();
        if (name == null || name.isEmpty() || name.length() > 256) {
            return place;
        }
        if (info.getDescription() != null && info.getDescription().length() > 1024) {
            return name;
        }
        if (info.getActionType() == null || info.getAdjustmentType() == null) {
            return name;
        }
        if (info.getAdjustStep() < 1
                || (info.getAdjustmentType() == AdjustmentType.PERCENT_CHANGE_IN_CAPACITY && info.getAdjustStep() > 100)) {
            return name;
        }
        if (info.getCollectInterval() < 1 || info.getCollectPeriod() < 1 || info.getCoolDown() < 0) {
            return name;
        }
        List<MetricInfo> metrics = policy.getMetricInfos();
        if (metrics == null || metrics.isEmpty()) {
            return name;
        }
        for (MetricInfo metric : metrics) {
            if (metric == null || metric.getMetricType() == null || metric.getStatisticType() == null
                    || metric.getComparisonOperator() == null || metric.getMetricThreshold() < 0
                    || metric.getMetricThreshold() > 100) {
                return name;
            }
        }
        return null;
    }
}
