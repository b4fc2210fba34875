package com.misator.ame.deployment.itfc.stack.model.response;

import java.io.Serializable;

/**
 * Result of changing an application (service instance), with its ID.
 */
public class UpdateServiceInstanceResponse implements Serializable {
    private static final long serialVersionUID = -15557519857878595L;

    private String instanceID;

    public UpdateServiceInstanceResponse() {
    }

    public UpdateServiceInstanceResponse(String instanceID) {
        this.instanceID = instanceID;
    }
}
