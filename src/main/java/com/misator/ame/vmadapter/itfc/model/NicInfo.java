package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;

/**
 * A NIC of a VM as the resource manager reports it.
 */
public class NicInfo implements Serializable {

    private static final long serialVersionUID = -1582678453590995088L;

    private String id;

    private String name;

    private String mac;

    private String ip;

    public NicInfo() {
    }

    /**
     * @param id the NIC ID
     * @param name the NIC name
     * @param mac the MAC address
     * @param ip the IP address
     */
    public NicInfo(String id, String name, String mac, String ip) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "NicInfo [id=" + id + ", name=" + name + ", mac=" + mac + ", ip=" + ip + "]";
    }
}
