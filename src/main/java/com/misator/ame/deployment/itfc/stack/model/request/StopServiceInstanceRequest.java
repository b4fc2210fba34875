/*
 * Names, by instance number, the application to stop; the requester's data comes from
 * CheckRequest. No setter or constructor here fills the number.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Stops an application (service instance).
 */
public class StopServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = 457653074409441194L;

    private String instanceNum;

    public String getInstanceNum() {
        return instanceNum;
    }
}
