/*
 * Serializable bean that pairs a VM ID and one of its IPs with the listeners for that IP. It is
 * the element type of the bind and delete lists of UpdateVmBindVlbReqest and of the lists that
 * IVLBService takes and returns.
 */
package com.misator.ame.vlb.model;

import java.io.Serializable;
import java.util.List;

/**
 * The load balancer listeners that one IP of a VM is bound to.
 */
public class IpBindVlbInfo implements Serializable {

    private static final long serialVersionUID = 3039164454026824234L;

    private String vmId;

    private String ip;

    private List<VLBListener> vlbListenerList;

    public IpBindVlbInfo() {
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<VLBListener> getVlbListenerList() {
        return vlbListenerList;
    }

    public void setVlbListenerList(List<VLBListener> vlbListenerList) {
        this.vlbListenerList = vlbListenerList;
    }

    @Override
    public String toString() {
        // The list part goes through List.toString, so logging one entry prints every VLBListener
        // in full.
        return "IpBindVlbInfo [vmId=" + vmId + ", ip=" + ip + ", vlbListenerList=" + vlbListenerList + "]";
    }
}
