/*
 * Describes one scaling group for the topology view. That covers its name, description and status
 * text, size bounds and desired size, cooldown, VM counts, network interface names and attached
 * policies. Every field can only be written, through one setter each.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * A scaling group as an application's topology shows it.
 */
public class TopoAutoScalingGroup implements Serializable {
    private static final long serialVersionUID = 739805279907263162L;

    private String name;

    private String description;

    private String status;

    /**
     * Size bounds, desired value and cooldown are plain ints. Nothing here checks that minSize
     * does not exceed maxSize, or that desireValue lies between them.
     */
    private int minSize;

    private int maxSize;

    private int desireValue;

    private int coolDown;

    /**
     * vmRunning is a separate count from vmTotal, and the two are set independently.
     */
    private int vmTotal;

    private int vmRunning;

    private List<String> nics;

    private List<TopoPolicyInfo> policies;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setDesireValue(int desireValue) {
        this.desireValue = desireValue;
    }

    public void setCoolDown(int coolDown) {
        this.coolDown = coolDown;
    }

    public void setVmTotal(int vmTotal) {
        this.vmTotal = vmTotal;
    }

    public void setVmRunning(int vmRunning) {
        this.vmRunning = vmRunning;
    }

    public void setNics(List<String> nics) {
        this.nics = nics;
    }

    public void setPolicies(List<TopoPolicyInfo> policies) {
        this.policies = policies;
    }
}
