// Stand-in for the infrastructure resource manager (another server): the status of a VM, as the
// topology shows it.
package com.misator.extern.irm.rpool.vm.model;

/**
 * The status of a VM, as the topology shows it.
 */
public enum VmStatus
{
    running,
    stopped,
    fault_resuming
}
