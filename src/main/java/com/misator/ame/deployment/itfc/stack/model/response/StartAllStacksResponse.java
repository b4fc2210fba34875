package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of starting all stacks: how many are started.
 */
public class StartAllStacksResponse extends Response {
    private static final long serialVersionUID = -514094005126207031L;

    private int stackNum;

    public void setStackNum(int stackNum) {
        this.stackNum = stackNum;
    }
}
