// Stand-in for the infrastructure resource manager (another server): the hardware asked for a new
// VM.
package com.misator.extern.irm.rpool.vm.model;

import com.huawei.goku.driver.virtualres.business.vm.model.CPU;
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.huawei.goku.driver.virtualres.business.vm.model.Memory;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.VmAttribute;

import java.io.Serializable;
import java.util.List;

/**
 * The hardware asked for a new VM: CPU, memory, attributes, NICs and user disks.
 */
public class VmCreateSpec implements Serializable
{
    private static final long serialVersionUID = 1L;

    private CPU cpu;
    private Memory memory;
    private VmAttribute attribute;
    private List<Nic> nics;
    private List<Disk> addUserDisks;

    public VmCreateSpec()
    {
    }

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

    public void setAttribute(VmAttribute attribute)
    {
        this.attribute = attribute;
    }

    public List<Nic> getNics()
    {
        return nics;
    }

    public void setNics(List<Nic> nics)
    {
        this.nics = nics;
    }

    public List<Disk> getAddUserDisks()
    {
        return addUserDisks;
    }

    public void setAddUserDisks(List<Disk> addUserDisks)
    {
        this.addUserDisks = addUserDisks;
    }
}
