package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Asks for the resources the stacks of a VDC use.
 */
public class GetStackResourceUsageByVdcIdRequest extends Request {
    private static final long serialVersionUID = 441155820453586390L;

    private String vdcId;

    public String getVdcId() {
        return vdcId;
    }
}
