// Stand-in for the scaling service (another server): asks for the status of a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group whose status is wanted.
 */
public class GetScalingGroupStatusRequest extends Request {
    private static final long serialVersionUID = -1445874587364284626L;

    private String groupId;

    public GetScalingGroupStatusRequest() {
    }

    public GetScalingGroupStatusRequest(String userID) {
        setUserID(userID);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
