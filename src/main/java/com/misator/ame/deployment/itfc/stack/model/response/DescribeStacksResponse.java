/*
 * Returns a list of stacks and the page details they belong to, on top of the inherited response
 * fields. The stacks can be read back through getStacks, while pageResultInfo has only a setter;
 * both stay null until set.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.common.PageResultInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;

import java.util.List;

/**
 * Stacks described, one page of them.
 */
public class DescribeStacksResponse extends Response {
    private static final long serialVersionUID = 103330708334354392L;

    private List<StackInfo> stacks;

    private PageResultInfo pageResultInfo;

    public List<StackInfo> getStacks() {
        return stacks;
    }

    public void setStacks(List<StackInfo> stacks) {
        this.stacks = stacks;
    }

    public void setPageResultInfo(PageResultInfo pageResultInfo) {
        this.pageResultInfo = pageResultInfo;
    }
}
