// Stand-in for the platform's infrastructure resource manager (another server): the metrics sampled
// on a VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

/**
 * The metrics sampled on a VM.
 */
public enum QueryMetriName
{
    cpu_usage,
    mem_usage,
    disk_io_in,
    disk_io_out,
    nic_byte_in,
    nic_byte_out
}
