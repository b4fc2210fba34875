package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers a policy start. It carries only the result code.
 */
public class StartScalingPolicyResponse extends CheckResponse {
    private static final long serialVersionUID = 1250066232173036031L;
}
