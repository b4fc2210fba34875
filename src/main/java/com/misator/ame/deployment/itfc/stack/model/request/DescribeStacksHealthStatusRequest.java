/*
 * Wraps the list of stack IDs whose health is asked for, as a plain Serializable object. The
 * constructor stores the list it is given as it is, without copying it.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the health of the given stacks.
 */
public class DescribeStacksHealthStatusRequest implements Serializable {
    private static final long serialVersionUID = 899663280879135018L;

    private List<String> stackIDList;

    public DescribeStacksHealthStatusRequest() {
    }

    public DescribeStacksHealthStatusRequest(List<String> stackIDList) {
        this.stackIDList = stackIDList;
    }

    public List<String> getStackIDList() {
        return stackIDList;
    }
}
