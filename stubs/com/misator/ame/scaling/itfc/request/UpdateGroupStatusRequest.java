// Stand-in for the scaling service (another server): sets the status of an application's groups.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The application whose scaling groups take the status, as the engine's resource status value.
 */
public class UpdateGroupStatusRequest extends Request {
    private static final long serialVersionUID = -2925402803402581438L;

    private String appID;

    private String status;

    public UpdateGroupStatusRequest() {
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
