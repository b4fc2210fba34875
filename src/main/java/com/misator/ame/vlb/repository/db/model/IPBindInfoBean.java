package com.misator.ame.vlb.repository.db.model;

import com.misator.ame.vlb.model.VLBListener;

import java.io.Serializable;
import java.util.Objects;

/**
 * A row of ip_bind_listener: the binding of a VM's IP address to a listener of a virtual load
 * balancer, with the listener's load balancer, port and protocol, and the binding's status and
 * error code. A binding is identified by VM ID, VM IP and listener ID (equals and hashCode).
 */
public class IPBindInfoBean implements Serializable {

    private static final long serialVersionUID = -7195004370216853392L;

    private String vmId;

    private String vmIp;

    private String listenerId;

    private String lbId;

    private String lbName;

    private int port;

    private String protocol;

    private String status;

    private int errorCode;

    public IPBindInfoBean() {
    }

    public IPBindInfoBean(String vmId, String vmIp, String listenerId) {
        this.vmId = vmId;
        this.vmIp = vmIp;
        this.listenerId = listenerId;
    }

    /**
     * The listener gives the listener ID, its load balancer's ID and name, the port and the
     * protocol.
     */
    public IPBindInfoBean(String vmId, String vmIp, VLBListener listener, String status) {
        this.vmId = vmId;
        this.vmIp = vmIp;
        this.listenerId = listener.getId();
        this.lbId = listener.getLbId();
        this.lbName = listener.getLbName();
        this.port = listener.getPort();
        this.protocol = listener.getProtocol();
        this.status = status;
    }

    /**
     * @return the listener this binding is on, with the binding's status
     */
    public VLBListener transferListenerInfo() {
        VLBListener listener = new VLBListener();
        listener.setId(listenerId);
        listener.setPort(port);
        listener.setProtocol(protocol);
        listener.setStatus(status);
        listener.setLbId(lbId);
        listener.setLbName(lbName);
        return listener;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    public String getVmIp() {
        return vmIp;
    }

    public void setVmIp(String vmIp) {
        this.vmIp = vmIp;
    }

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String listenerId) {
        this.listenerId = listenerId;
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

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IPBindInfoBean)) {
            return false;
        }
        IPBindInfoBean other = (IPBindInfoBean) obj;
        return Objects.equals(vmId, other.vmId) && Objects.equals(vmIp, other.vmIp)
                && Objects.equals(listenerId, other.listenerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vmId, vmIp, listenerId);
    }

    @Override
    public String toString() {
        return "IPBindInfoBean [vmId=" + vmId + ", vmIp=" + vmIp + ", listenerId=" + listenerId + ", lbId=" + lbId
                + ", lbName=" + lbName + ", port=" + port + ", protocol=" + protocol + ", status=" + status
                + ", errorCode=" + errorCode + "]";
    }
}
