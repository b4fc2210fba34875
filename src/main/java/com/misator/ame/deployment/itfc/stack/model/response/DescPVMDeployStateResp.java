package com.misator.ame.deployment.itfc.stack.model.response;

import java.io.Serializable;

/**
 * Whether VMs are deployed by the PVM default policy.
 */
public class DescPVMDeployStateResp implements Serializable {
    private static final long serialVersionUID = -879398840459707023L;

    private boolean pvmDefaultPolicy;

    public DescPVMDeployStateResp() {
    }

    public DescPVMDeployStateResp(boolean pvmDefaultPolicy) {
        this.pvmDefaultPolicy = pvmDefaultPolicy;
    }
}
