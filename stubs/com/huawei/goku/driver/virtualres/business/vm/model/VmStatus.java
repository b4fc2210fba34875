// Stand-in for the platform's infrastructure resource manager (another server): the status of a
// VM, with the mapping from the states of hybrid-cloud VMs.
package com.huawei.goku.driver.virtualres.business.vm.model;

/**
 * The status of a VM.
 */
public enum VmStatus
{
    creating,
    create_success,
    create_failed,
    running,
    stopped,
    hibernated,
    fault_resuming,
    unknown;

    /**
     * Maps the state of a hybrid-cloud VM: "running" and "stopped" map to themselves, a VM that is
     * terminated or shutting down gives null (it is gone), anything else is unknown.
     */
    public static VmStatus convertFromEC2Status(String ec2Status)
    {
        if ("running".equals(ec2Status))
        {
            return running;
        }
        if ("stopped".equals(ec2Status))
        {
            return stopped;
        }
        if ("terminated".equals(ec2Status) || "shutting-down".equals(ec2Status))
        {
            return null;
        }
        return unknown;
    }
}
