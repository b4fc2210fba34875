package com.misator.ame.deployment.itfc.stack.model.request;

import java.io.Serializable;

/**
 * Sets the interval between the starts of VMs.
 */
public class UpdateAppVMIntervalReq implements Serializable {
    private static final long serialVersionUID = -400448456933363215L;

    private int interval;

    public int getInterval() {
        return interval;
    }
}
