/*
 * Carries the interval between VM starts as a plain serializable value with no response base
 * class; it is 0 until setInterval runs.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import java.io.Serializable;

/**
 * The interval between the starts of VMs.
 */
public class QueryAppVMIntervalResp implements Serializable {
    private static final long serialVersionUID = -226428437805767183L;

    private int interval;

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
