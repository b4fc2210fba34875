/*
 * Gathers, in one answer, the application's description, the current metric values grouped by
 * metric name, and a counted list of history items. Each part is filled by its own setter and
 * stays null, or zero for total, when that setter is not called.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;
import com.misator.ame.deployment.itfc.stack.model.data.VmInfoInStack;

import java.util.List;
import java.util.Map;

/**
 * Monitoring of an application: the application, the current values and the history of its metrics.
 */
public class DescribeAppMonitorInfoResponse extends CheckResponse {
    private static final long serialVersionUID = -318249479498081543L;

    private InstanceInfo stackInfo;

    /**
     * Keyed by metric name; each value lists VmInfoInStack entries for that metric.
     */
    private Map<QueryAppMetriName, List<VmInfoInStack>> inspectDataInfo;

    /**
     * Count that goes with items; it is set separately, so nothing here ties it to items.size().
     */
    private int total;

    private List<QueryAppInspectInfo> items;

    /**
     * stackInfo is the only field with a getter here; the others can be written but not read
     * through this class.
     */
    public InstanceInfo getStackInfo() {
        return stackInfo;
    }

    public void setStackInfo(InstanceInfo stackInfo) {
        this.stackInfo = stackInfo;
    }

    public void setInspectDataInfo(Map<QueryAppMetriName, List<VmInfoInStack>> inspectDataInfo) {
        this.inspectDataInfo = inspectDataInfo;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<QueryAppInspectInfo> items) {
        this.items = items;
    }
}
