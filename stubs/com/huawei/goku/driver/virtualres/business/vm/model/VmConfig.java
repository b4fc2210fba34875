// Stand-in for the platform's infrastructure resource manager (another server): the hardware of a
// VM.
package com.huawei.goku.driver.virtualres.business.vm.model;

import java.io.Serializable;
import java.util.List;

/**
 * The hardware of a VM.
 */
public class VmConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private CPU cpu;
    private Memory memory;
    private List<Disk> disks;
    private List<Nic> nics;

    public CPU getCpu()
    {
        return cpu;
    }

    public void setCpu(CPU cpu)
    {
        this.cpu = cpu;
    }

    public Memory getMemory()
    {
        return memory;
    }

    public void setMemory(Memory memory)
    {
        this.memory = memory;
    }

    public List<Disk> getDisks()
    {
        return disks;
    }

    public void setDisks(List<Disk> disks)
    {
        this.disks = disks;
    }

    public List<Nic> getNics()
    {
        return nics;
    }

    public void setNics(List<Nic> nics)
    {
        this.nics = nics;
    }
}
