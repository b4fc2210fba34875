package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks to create a scaling policy in a scaling group.
 */
public class CreateScalingPolicyRequest extends CheckRequest {
    private static final long serialVersionUID = 2326375115918424901L;

    private String groupId;

    /**
     * The policy as JSON: its settings and, under "configurations", its metrics.
     */
    private String policyBody;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPolicyBody() {
        return policyBody;
    }

    public void setPolicyBody(String policyBody) {
        this.policyBody = policyBody;
    }
}
