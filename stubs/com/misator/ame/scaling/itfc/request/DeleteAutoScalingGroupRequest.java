// Stand-in for the scaling service (another server): deletes a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * The scaling group to delete.
 */
public class DeleteAutoScalingGroupRequest extends Request {
    private static final long serialVersionUID = 2157555571253300341L;

    private String groupID;

    public DeleteAutoScalingGroupRequest() {
    }

    public DeleteAutoScalingGroupRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
