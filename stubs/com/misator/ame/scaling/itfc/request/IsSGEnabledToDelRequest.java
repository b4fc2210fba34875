// Stand-in for the scaling service (another server): asks whether a scaling group may be deleted now.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group to be deleted.
 */
public class IsSGEnabledToDelRequest extends Request {
    private static final long serialVersionUID = 4485489925800605366L;

    private String groupId;

    public IsSGEnabledToDelRequest() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
