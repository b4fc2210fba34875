package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;

/**
 * Answers a scaling group change. It carries only the result code.
 */
public class UpdateScalingGroupResponse extends CheckResponse {
    private static final long serialVersionUID = -8056164393318958678L;
}
