// Stand-in for the scaling service (another server): asks whether a scaling group may be stopped now.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group to be stopped.
 */
public class IsSGEnabledToStopRequest extends Request {
    private static final long serialVersionUID = -3162699094688783629L;

    private String groupId;

    public IsSGEnabledToStopRequest() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
