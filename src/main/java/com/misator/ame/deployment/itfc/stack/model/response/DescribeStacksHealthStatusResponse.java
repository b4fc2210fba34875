/*
 * Carries health entries for stacks along with the inherited response fields;
 * getStacksHealthInfoLst returns null until the setter has stored a list, and then returns that
 * same list rather than a copy.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.stack.model.data.StackHealthInfo;

import java.util.List;

/**
 * Health of stacks.
 */
public class DescribeStacksHealthStatusResponse extends Response {
    private static final long serialVersionUID = 834379394826686318L;

    private List<StackHealthInfo> stacksHealthInfoLst;

    public List<StackHealthInfo> getStacksHealthInfoLst() {
        return stacksHealthInfoLst;
    }

    public void setStacksHealthInfoLst(List<StackHealthInfo> stacksHealthInfoLst) {
        this.stacksHealthInfoLst = stacksHealthInfoLst;
    }
}
