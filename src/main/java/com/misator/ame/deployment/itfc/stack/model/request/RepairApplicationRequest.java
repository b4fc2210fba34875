package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;

/**
 * Repairs an application whose creation failed.
 */
public class RepairApplicationRequest extends Request {
    private static final long serialVersionUID = -1094719027230147835L;

    private String appId;

    public RepairApplicationRequest() {
    }

    public RepairApplicationRequest(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Whether the request names the application and the user.
     */
    public boolean check() {
        return !StringHelper.isNullOrEmpty(appId) && !StringHelper.isNullOrEmpty(getUserID());
    }
}
