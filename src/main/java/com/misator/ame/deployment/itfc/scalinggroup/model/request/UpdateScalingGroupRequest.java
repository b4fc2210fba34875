/*
 * Checked request holding the new settings of one scaling group: its id, name, description, size
 * bounds, desired VM count and cooldown. Every value is stored and returned as given, and nothing
 * here enforces a relation between the size values.
 */
package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks to change the settings of a scaling group.
 */
public class UpdateScalingGroupRequest extends CheckRequest {
    /**
     * Fixed so earlier serialized requests still deserialize.
     */
    private static final long serialVersionUID = -3305131313675864583L;

    /**
     * Null until set, as are the name and description.
     */
    private String groupID;

    private String groupName;

    private String groupDesc;

    /**
     * The four int settings read 0 when never set, which cannot be told apart from an explicit
     * zero.
     */
    private int minSize;

    private int maxSize;

    /**
     * Desired number of VMs in the group.
     */
    private int desireValue;

    private int coolDown;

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

    public int getDesireValue() {
        return desireValue;
    }

    public void setDesireValue(int desireValue) {
        this.desireValue = desireValue;
    }

    public int getCoolDown() {
        return coolDown;
    }

    public void setCoolDown(int coolDown) {
        this.coolDown = coolDown;
    }
}
