/*
 * Names the stack to stop, with the user ID and role handed to Request by the three-argument
 * constructor.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;

/**
 * Stops a stack.
 */
public class StopStackRequest extends Request {
    private static final long serialVersionUID = -20810273903915803L;

    private String stackID;

    public StopStackRequest() {
    }

    public StopStackRequest(String userID, String userRole, String stackID) {
        super(userID, userRole);
        this.stackID = stackID;
    }

    public String getStackID() {
        return stackID;
    }

    /**
     * Whether the request names the stack.
     */
    public boolean check() {
        // Only the stack ID is tested; the user ID and role are not.
        return !StringHelper.isNullOrEmpty(stackID);
    }
}
