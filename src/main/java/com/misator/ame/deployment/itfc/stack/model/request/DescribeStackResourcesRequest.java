/*
 * Selects the resources of one stack, optionally narrowed by physical resource ID, resource key or
 * resource name. Only the stack ID can be set here, and check tests only that ID.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;

/**
 * Describes the resources of a stack, all of them or one.
 */
public class DescribeStackResourcesRequest extends Request {
    private static final long serialVersionUID = 475180493612504408L;

    private String stackID;

    private String physicalResourceID;

    private String stackResourceKey;

    private String stackResourceName;

    public DescribeStackResourcesRequest() {
    }

    /**
     * Passes the asking user's ID and role to Request; the stack ID is then set through
     * setStackID.
     */
    public DescribeStackResourcesRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getPhysicalResourceID() {
        return physicalResourceID;
    }

    public String getStackResourceKey() {
        return stackResourceKey;
    }

    public String getStackResourceName() {
        return stackResourceName;
    }

    /**
     * Whether the request names the stack.
     */
    public boolean check() {
        // The physical ID, key and name may all be null and the check still passes.
        return !StringHelper.isNullOrEmpty(stackID);
    }
}
