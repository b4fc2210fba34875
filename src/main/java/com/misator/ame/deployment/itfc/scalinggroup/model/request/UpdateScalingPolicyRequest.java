package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks to change a scaling policy.
 */
public class UpdateScalingPolicyRequest extends CheckRequest {
    private static final long serialVersionUID = -2712603422595627873L;

    private String policyId;

    /**
     * The policy as JSON, in the form a create request carries.
     */
    private String policyBody;

    /**
     * Name of the policy state to set.
     */
    private String policyStatus;

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyBody() {
        return policyBody;
    }

    public void setPolicyBody(String policyBody) {
        this.policyBody = policyBody;
    }

    public String getPolicyStatus() {
        return policyStatus;
    }

    public void setPolicyStatus(String policyStatus) {
        this.policyStatus = policyStatus;
    }
}
