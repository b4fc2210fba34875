/*
 * Carries the ID of a newly created stack along with the inherited response fields; the ID stays
 * null until setStackID is called.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;

/**
 * Result of creating a stack, with its ID.
 */
public class CreateStackResponse extends Response {
    private static final long serialVersionUID = -869273769033625687L;

    private String stackID;

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }
}
