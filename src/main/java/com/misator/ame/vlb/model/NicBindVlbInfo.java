package com.misator.ame.vlb.model;

import java.io.Serializable;
import java.util.List;

/**
 * The load balancer listeners that one NIC of a VM template is to be bound to; the NIC is keyed by its index.
 */
public class NicBindVlbInfo implements Serializable {

    private static final long serialVersionUID = -7569568132514666204L;

    private String nicKey;

    private List<VLBListener> vlbListenerlist;

    public NicBindVlbInfo() {
    }

    public String getNicKey() {
        return nicKey;
    }

    public void setNicKey(String nicKey) {
        this.nicKey = nicKey;
    }

    public List<VLBListener> getVlbListenerlist() {
        return vlbListenerlist;
    }

    public void setVlbListenerlist(List<VLBListener> vlbListenerlist) {
        this.vlbListenerlist = vlbListenerlist;
    }

    @Override
    public String toString() {
        return "NicBindVlbInfo [nicKey=" + nicKey + ", vlbListenerlist=" + vlbListenerlist + "]";
    }
}
