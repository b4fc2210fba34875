package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers a policy stop. It carries only the result code.
 */
public class StopScalingPolicyResponse extends CheckResponse {
    private static final long serialVersionUID = -7494116774935473280L;
}
