/*
 * Carries the number of an application instance to delete and a safe-mode flag. The second
 * constructor sets the requester's user ID through the inherited CheckRequest setter.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Deletes an application (service instance).
 */
public class DeleteServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = 231792494440805682L;

    private String instanceNum;

    /**
     * Defaults to false. Only setSafeMode turns it on, since neither constructor takes it.
     */
    private boolean safeMode;

    public DeleteServiceInstanceRequest() {
    }

    public DeleteServiceInstanceRequest(String userID) {
        setUserID(userID);
    }

    public String getInstanceNum() {
        return instanceNum;
    }

    public void setInstanceNum(String instanceNum) {
        this.instanceNum = instanceNum;
    }

    public boolean isSafeMode() {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }
}
