/*
 * Names, by instance ID, the application whose topology and resources are asked for, over the
 * common Request fields.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Asks for an application's topology and resources.
 */
public class DescribeApplicationTopoResourcesRequest extends Request {
    private static final long serialVersionUID = 308360681988490928L;

    private String instanceID;

    public String getInstanceID() {
        return instanceID;
    }
}
