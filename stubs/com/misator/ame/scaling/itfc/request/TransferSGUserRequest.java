// Stand-in for the scaling service (another server): hands an application's groups to another user.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The application whose scaling groups change owner, and the user who becomes their owner.
 */
public class TransferSGUserRequest extends Request {
    private static final long serialVersionUID = -766254473984491539L;

    private String appId;

    private String desUserId;

    public TransferSGUserRequest() {
    }

    public TransferSGUserRequest(String appId, String desUserId) {
        this.appId = appId;
        this.desUserId = desUserId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDesUserId() {
        return desUserId;
    }
}
