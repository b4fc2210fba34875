/*
 * Carries a stack ID with the stack's new name, description and picture. All four fields have
 * setters, and check decides whether the request is complete.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;

/**
 * Changes the name, description and picture of a stack.
 */
public class UpdateStackRequest extends Request {
    private static final long serialVersionUID = -430019647555233173L;

    private String stackID;

    private String stackName;

    private String stackDescription;

    /**
     * May be null, and check ignores it.
     */
    private String picture;

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public String getStackDescription() {
        return stackDescription;
    }

    public void setStackDescription(String stackDescription) {
        this.stackDescription = stackDescription;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Whether the request names the stack and its new name.
     */
    public boolean check() {
        // The ID must pass StringHelper.isNullOrEmpty, but the name is only tested against null,
        // so an empty name passes. The description and picture are not tested.
        return !StringHelper.isNullOrEmpty(stackID) && null != stackName;
    }
}
