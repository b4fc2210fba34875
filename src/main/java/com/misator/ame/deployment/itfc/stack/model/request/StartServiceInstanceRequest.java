/*
 * Names, by instance number, the application to start; the requester's data comes from
 * CheckRequest. No setter or constructor here fills the number.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Starts an application (service instance).
 */
public class StartServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = 901254362056758636L;

    private String instanceNum;

    public String getInstanceNum() {
        return instanceNum;
    }
}
