/*
 * Counts an application's stopped and resuming VMs, which the three-argument constructor sets. It
 * also counts the VMs outside scaling groups; the constructor leaves that at 0, so it must be set
 * separately through setAllVmsBeyondSG.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * Health figures of an application: its stopped and resuming VMs and all its VMs outside scaling
 * groups.
 */
public class StackHealthInfo implements Serializable {
    private static final long serialVersionUID = -514469071960665951L;

    private String stackId;

    private int stoppedVms;

    private int resumingVms;

    /**
     * Reads 0 both when there are no such VMs and when the setter was never called, and the two
     * cases cannot be told apart.
     */
    private int allVmsBeyondSG;

    public StackHealthInfo() {
    }

    public StackHealthInfo(String stackId, int stoppedVms, int resumingVms) {
        this.stackId = stackId;
        this.stoppedVms = stoppedVms;
        this.resumingVms = resumingVms;
    }

    public String getStackId() {
        return stackId;
    }

    public int getStoppedVms() {
        return stoppedVms;
    }

    public int getResumingVms() {
        return resumingVms;
    }

    public int getAllVmsBeyondSG() {
        return allVmsBeyondSG;
    }

    public void setAllVmsBeyondSG(int allVmsBeyondSG) {
        this.allVmsBeyondSG = allVmsBeyondSG;
    }
}
