package com.misator.ame.installing.itfc.request;

import com.misator.ame.installing.itfc.model.OsType;

import java.io.Serializable;

/**
 * Request to run a command on a node.
 */
public class RunexecRequest implements Serializable {

    private static final long serialVersionUID = -1043025503977861976L;

    private String nodeID;

    private String nodeIP;

    private OsType osType;

    private String command;

    private String onlyif;

    private String path;

    private int timeout;

    private String vmInstanceId;

    public RunexecRequest() {
    }

    /**
     * @param nodeID the node ID
     * @param nodeIP the node IP
     * @param osType the operating system of the node
     * @param command the command to run
     * @param onlyif a command that must succeed first, or null
     * @param path the search path of the command, or null
     * @param timeout the timeout in seconds, 0 or less for the default
     * @param vmInstanceId the VM instance ID
     */
    public RunexecRequest(String nodeID, String nodeIP, OsType osType, String command, String onlyif, String path,
            int timeout, String vmInstanceId) {
        this.nodeID = nodeID;
        this.nodeIP = nodeIP;
        this.osType = osType;
        this.command = command;
        this.onlyif = onlyif;
        this.path = path;
        this.timeout = timeout;
        this.vmInstanceId = vmInstanceId;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeIP() {
        return nodeIP;
    }

    public OsType getOSType() {
        return osType;
    }

    public String getCommand() {
        return command;
    }

    public String getOnlyif() {
        return onlyif;
    }

    public String getPath() {
        return path;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }
}
