/*
 * Carries resource-usage entries for the stacks of one VDC along with the inherited response
 * fields; the list is write-only here and null until set.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.stack.model.data.StackResourceUsageInfo;

import java.util.List;

/**
 * The resources the stacks of a VDC use.
 */
public class GetStackResourceUsageByVdcIdResponse extends Response {
    private static final long serialVersionUID = -571388362371695463L;

    private List<StackResourceUsageInfo> stackResourceUsageInfoLst;

    public void setStackResourceUsageInfoLst(List<StackResourceUsageInfo> stackResourceUsageInfoLst) {
        this.stackResourceUsageInfoLst = stackResourceUsageInfoLst;
    }
}
