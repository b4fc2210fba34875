/*
 * Holds a VM's ID and status text, taken from a VmInfoIrm, plus a map from metric name to its
 * current value as a string.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;

import java.io.Serializable;
import java.util.Map;

/**
 * A VM of an application with the current values of its performance metrics.
 */
public class VmInfoInStack implements Serializable {
    private static final long serialVersionUID = -1098144828410056763L;

    private String vmId;

    private String status;

    /**
     * Keyed by the enum, so only the names QueryAppMetriName defines can be stored.
     */
    private Map<QueryAppMetriName, String> inspectInfo;

    public VmInfoInStack() {
    }

    /**
     * Reads the ID and status string from vm at once, so a null vm throws NullPointerException.
     */
    public VmInfoInStack(VmInfoIrm vm) {
        this.vmId = vm.getId();
        this.status = vm.getStatusStr();
    }

    public void setInspectInfo(Map<QueryAppMetriName, String> inspectInfo) {
        this.inspectInfo = inspectInfo;
    }
}
