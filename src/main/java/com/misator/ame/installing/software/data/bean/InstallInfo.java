/*
 * Row object for one node's install status of one software package, passed between the DAO layer
 * and its callers. The setters for node ID, software ID and status trim their input and turn null
 * into an empty string, so these values are never null once set. Node name and installed time are
 * kept exactly as given, and every field reads null until its setter runs.
 */
package com.misator.ame.installing.software.data.bean;

/**
 * software install status record.
 *
 */
public class InstallInfo {
    private String nodeID;
    private String nodeName;
    private String softwareID;
    private String installedTime;
    private String softwareStatus;

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        // For example, " n1 " is stored as "n1" and null as "", so comparisons with IDs from other
        // sources are not affected by stray spaces.
        if (null != nodeID) {
            this.nodeID = nodeID.trim();
        }
        else {
            this.nodeID = "";
        }
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        if (null != softwareID) {
            this.softwareID = softwareID.trim();
        }
        else {
            this.softwareID = "";
        }
    }

    public String getSoftwareStatus() {
        return softwareStatus;
    }

    public void setSoftwareStatus(String softwareStatus) {
        if (null != softwareStatus) {
            this.softwareStatus = softwareStatus.trim();
        }
        else {
            this.softwareStatus = "";
        }
    }

    public String getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(String installedTime) {
        this.installedTime = installedTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("InstallInfo [nodeID=").append(nodeID).append(", nodeName=").append(nodeName)
                        .append(", softwareID=").append(softwareID).append(", installedTime=").append(installedTime)
                        .append(", softwareStatus=").append(softwareStatus).append("]");
        return builder.toString();
    }

}
