/*
 * Checked request carrying the ids of the policies to delete, plus its inherited operation and
 * user fields; the list is stored and returned as given, null until set.
 */
package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

import java.util.List;

/**
 * Asks to delete scaling policies.
 */
public class DeletePolicyRequest extends CheckRequest {
    private static final long serialVersionUID = -3959828005277717305L;

    private List<String> policyIds;

    public List<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(List<String> policyIds) {
        this.policyIds = policyIds;
    }
}
