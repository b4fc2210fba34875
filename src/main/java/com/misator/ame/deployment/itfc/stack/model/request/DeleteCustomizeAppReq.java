/*
 * Carries the ID of a customized application to delete, on top of the common Request data. No
 * constructor or setter of this class assigns the ID.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;

/**
 * Deletes a customized application.
 */
public class DeleteCustomizeAppReq extends Request {
    private static final long serialVersionUID = 36145448387252302L;

    private String appId;

    public String getAppId() {
        return appId;
    }
}
