/*
 * Serializable holder of the optional search conditions carried in the search field of
 * DescribeVlbRequest. All three conditions are Strings, so each one left unset is null.
 */
package com.misator.ame.vlb.model;

import java.io.Serializable;

/**
 * Search conditions of a load balancer query: name, listener back-end port and protocol.
 */
public class VlbSearchModel implements Serializable {

    private static final long serialVersionUID = 8470358722504717650L;

    private String lbName;

    /**
     * Kept as text, unlike the int port of VLBListener, so matching it against a listener's port
     * means converting one of the two.
     */
    private String port;

    private String protocol;

    public VlbSearchModel() {
    }

    public String getLbName() {
        return lbName;
    }

    public void setLbName(String lbName) {
        this.lbName = lbName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return "VlbSearchModel [lbName=" + lbName + ", port=" + port + ", protocol=" + protocol + "]";
    }
}
