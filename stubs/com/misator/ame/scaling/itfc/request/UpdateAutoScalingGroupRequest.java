// Stand-in for the scaling service (another server): changes the settings of a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * New name, description, sizes and cool-down of a scaling group; a null name or description keeps
 * the old one.
 */
public class UpdateAutoScalingGroupRequest extends Request {
    private static final long serialVersionUID = -286683991062245132L;

    private String groupID;

    private String groupName;

    private String groupDesc;

    private int minSize;

    private int maxSize;

    private int desiredCapacity;

    private int coolDown;

    public UpdateAutoScalingGroupRequest() {
    }

    public UpdateAutoScalingGroupRequest(String userID, String userType) {
        super(userID, userType);
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getDesiredCapacity() {
        return desiredCapacity;
    }

    public void setDesiredCapacity(int desiredCapacity) {
        this.desiredCapacity = desiredCapacity;
    }

    public int getCoolDown() {
        return coolDown;
    }

    public void setCoolDown(int coolDown) {
        this.coolDown = coolDown;
    }
}
