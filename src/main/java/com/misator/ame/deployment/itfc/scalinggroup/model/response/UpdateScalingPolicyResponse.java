package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers a policy change. It carries only the result code.
 */
public class UpdateScalingPolicyResponse extends CheckResponse {
    private static final long serialVersionUID = 1040209035175669044L;
}
