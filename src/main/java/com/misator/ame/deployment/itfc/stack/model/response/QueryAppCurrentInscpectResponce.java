/*
 * Returns the current readings of an application's metrics, grouped by metric name, with each name
 * mapping to a list of VM entries; the map is stored as passed and stays null until set.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;
import com.misator.ame.deployment.itfc.stack.model.data.VmInfoInStack;

import java.util.List;
import java.util.Map;

/**
 * Current values of performance metrics of an application's VMs.
 */
public class QueryAppCurrentInscpectResponce extends CheckResponse {
    private static final long serialVersionUID = 451720260733914062L;

    private Map<QueryAppMetriName, List<VmInfoInStack>> inspectDataInfo;

    public void setInspectDataInfo(Map<QueryAppMetriName, List<VmInfoInStack>> inspectDataInfo) {
        this.inspectDataInfo = inspectDataInfo;
    }
}
