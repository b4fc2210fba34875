/*
 * Serializable, mutable carrier of what an install on a node needs: the node's ID, IP, operating
 * system and VM instance, the software ID, the package kind and a parameter string. Every field
 * starts null from the no-argument constructor and is filled through its own setter.
 */
package com.misator.ame.installing.itfc.request;

import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.ProviderType;

import java.io.Serializable;

/**
 * Request to install a registered software package on a node.
 */
public class InstallSoftwareRequest implements Serializable {

    private static final long serialVersionUID = -6333373624703523634L;

    private String nodeID;

    private String nodeIP;

    /**
     * The accessors for this field are spelled getOSType and setOSType, so bean introspection sees
     * a property named OSType rather than osType.
     */
    private OsType osType;

    private String vmInstanceId;

    private String softwareID;

    /**
     * Kind of package, one of unknown, rpm or msi, or null when it was never set.
     */
    private ProviderType provider;

    private String parameter;

    public InstallSoftwareRequest() {
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getNodeIP() {
        return nodeIP;
    }

    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    public OsType getOSType() {
        return osType;
    }

    public void setOSType(OsType osType) {
        this.osType = osType;
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }

    public ProviderType getProvider() {
        return provider;
    }

    public void setProvider(ProviderType provider) {
        this.provider = provider;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
