/*
 * Checked response carrying the new policy's id together with the inherited result code and error
 * messages.
 */
package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

import java.util.Map;

/**
 * Answers a policy creation with the id of the new policy.
 */
public class CreateScalingPolicyResponse extends CheckResponse {
    private static final long serialVersionUID = 4793760178595013105L;

    private String policyId;

    public CreateScalingPolicyResponse() {
    }

    /**
     * Sets the id directly and the code and messages through inherited setters; the id has no
     * setter, so only this constructor gives it a value.
     */
    public CreateScalingPolicyResponse(String policyId, String resCode, Map<String, String> errMsg) {
        this.policyId = policyId;
        setResCode(resCode);
        setErrMsg(errMsg);
    }

    public String getPolicyId() {
        return policyId;
    }
}
