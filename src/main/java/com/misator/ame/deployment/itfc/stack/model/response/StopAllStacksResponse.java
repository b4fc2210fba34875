package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of stopping all stacks: how many are stopped.
 */
public class StopAllStacksResponse extends Response {
    private static final long serialVersionUID = 135023378446201846L;

    private int stackNum;

    public void setStackNum(int stackNum) {
        this.stackNum = stackNum;
    }
}
