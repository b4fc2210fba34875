/*
 * Checked request carrying the ids of the policies to stop, plus its inherited operation and user
 * fields; the list is stored and returned as given, null until set.
 */
package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

import java.util.List;

/**
 * Asks to stop scaling policies.
 */
public class StopScalingPolicyRequest extends CheckRequest {
    private static final long serialVersionUID = -5343194083856861649L;

    private List<String> policyIds;

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
