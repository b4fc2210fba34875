/*
 * Names one application a user holds by ID, name and status. The three fields are set only through
 * the constructor and have no accessors.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;

import java.io.Serializable;

/**
 * An application a user holds.
 */
public class UserInstanceInfo implements Serializable {
    private static final long serialVersionUID = -1145034714178264705L;

    private String instanceID;

    private String instanceName;

    private StackStatus instanceStatus;

    public UserInstanceInfo() {
    }

    /**
     * The status is a StackStatus, the same type StackInfo keeps.
     */
    public UserInstanceInfo(String instanceID, String instanceName, StackStatus instanceStatus) {
        this.instanceID = instanceID;
        this.instanceName = instanceName;
        this.instanceStatus = instanceStatus;
    }
}
