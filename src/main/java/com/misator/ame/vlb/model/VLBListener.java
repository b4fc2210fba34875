/*
 * Plain serializable bean for one listener. IPBindInfoBean.transferListenerInfo builds it from a
 * stored binding, and IPBindInfoBean's four-argument constructor reads its ID, load balancer ID
 * and name, port and protocol back out; it travels in bind requests, scaling updates and describe
 * responses.
 */
package com.misator.ame.vlb.model;

import java.io.Serializable;

/**
 * A listener of a virtual load balancer: the listener, its protocol and back-end port, and its load balancer.
 */
public class VLBListener implements Serializable {

    private static final long serialVersionUID = -3941368889703799701L;

    private String id;

    private String protocol;

    /**
     * A primitive int, so an unset port reads 0; VlbSearchModel holds the port as a String
     * instead.
     */
    private int port;

    /**
     * transferListenerInfo fills this from the binding's status. IPBindInfoBean's constructor does
     * not read it back and takes the status as a separate argument.
     */
    private String status;

    private String lbId;

    private String lbName;

    public VLBListener() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLbId() {
        return lbId;
    }

    public void setLbId(String lbId) {
        this.lbId = lbId;
    }

    public String getLbName() {
        return lbName;
    }

    public void setLbName(String lbName) {
        this.lbName = lbName;
    }

    @Override
    public String toString() {
        return "VLBListener [id=" + id + ", protocol=" + protocol + ", port=" + port + ", status=" + status
                + ", lbId=" + lbId + ", lbName=" + lbName + "]";
    }
}
