/*
 * Reports the CPU and memory use of an application's running VMs under its ID and name. ID and
 * name can only be written here, while the two usage figures are ints with getters and setters.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * The CPU and memory the running VMs of an application use.
 */
public class StackResourceUsageInfo implements Serializable {
    private static final long serialVersionUID = 890843349130807138L;

    private String stackId;

    private String stackName;

    /**
     * Ints default to 0, so an unset figure reads as no use. The unit is whatever the caller
     * stores.
     */
    private int cpuUsage;

    private int memUsage;

    public void setStackId(String stackId) {
        this.stackId = stackId;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getMemUsage() {
        return memUsage;
    }

    public void setMemUsage(int memUsage) {
        this.memUsage = memUsage;
    }
}
