package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;

import java.io.Serializable;
import java.util.List;

/**
 * Asks for the current values of performance metrics of an application's VMs.
 */
public class QueryAppCurrentInspectRequest implements Serializable {
    private static final long serialVersionUID = -792240433860956021L;

    private String instanceNum;

    private List<QueryAppMetriName> metricId;

    public String getInstanceNum() {
        return instanceNum;
    }

    public List<QueryAppMetriName> getMetricId() {
        return metricId;
    }
}
