package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers a policy deletion. It carries only the result code.
 */
public class DeletePolicyResponse extends CheckResponse {
    private static final long serialVersionUID = 6451268938606894544L;
}
