// Stand-in for the platform's hybrid-cloud portal (another server): the hardware spec of a hybrid-
// cloud VM.
package com.huawei.goku.business.ssp.uportal.resources.cloudserver.vm.model;

import java.io.Serializable;
import java.util.List;

/**
 * The hardware spec of a hybrid-cloud VM.
 */
public class VmSpecBaseInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<NicBaseInfo> nics;

    public List<NicBaseInfo> getNics()
    {
        return nics;
    }

    public void setNics(List<NicBaseInfo> nics)
    {
        this.nics = nics;
    }
}
