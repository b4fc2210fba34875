package com.misator.ame.deployment.itfc.stack.model.data;

/**
 * Performance metrics of an application's VMs; the names are those of the resource manager's
 * metrics.
 */
public enum QueryAppMetriName {
    cpu_usage,
    mem_usage,
    disk_io_in,
    disk_io_out,
    nic_byte_in,
    nic_byte_out;

    /**
     * The metric with the given name, or null when no metric has that name.
     */
    public static QueryAppMetriName getQueryAppMetriByName(String name) {
        for (QueryAppMetriName metric : values()) {
            if (metric.name().equals(name)) {
                return metric;
            }
        }
        return null;
    }
}
