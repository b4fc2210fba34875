package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of setting the interval between the starts of VMs.
 */
public class UpdateAppVMIntervalResp extends Response {
    private static final long serialVersionUID = -1045736211359075643L;
}
