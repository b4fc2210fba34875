// Stand-in for the scaling service (another server): what describing a scaling group shows.
package com.misator.ame.scaling.itfc.model;

import com.misator.ame.policymanager.itfc.ingroup.model.Policy;

import java.io.Serializable;
import java.util.List;

/**
 * A scaling group as described: sizes, cool-down, status, instance counts, the keys of the NICs
 * of its instances (their index in the VM template's Nics) and its policies.
 */
public class AutoScalingGroup implements Serializable {
    private static final long serialVersionUID = -8270351740069614379L;

    private String groupName;

    private String groupDesc;

    private int minSize;

    private int maxSize;

    private int desiredCapacity;

    private int coolDown;

    private String scalingStatus;

    private int vmTotal;

    private int vmRunning;

    private List<String> nics;

    private List<Policy> policies;

    public AutoScalingGroup() {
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

    public String getScalingStatus() {
        return scalingStatus;
    }

    public void setScalingStatus(String scalingStatus) {
        this.scalingStatus = scalingStatus;
    }

    public int getVmTotal() {
        return vmTotal;
    }

    public void setVmTotal(int vmTotal) {
        this.vmTotal = vmTotal;
    }

    public int getVmRunning() {
        return vmRunning;
    }

    public void setVmRunning(int vmRunning) {
        this.vmRunning = vmRunning;
    }

    public List<String> getNics() {
        return nics;
    }

    public void setNics(List<String> nics) {
        this.nics = nics;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }
}
