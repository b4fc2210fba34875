/*
 * Serializable request naming the node and the software package whose status is asked for. Both
 * IDs start null and are filled through setters.
 */
package com.misator.ame.installing.itfc.request;

import java.io.Serializable;

/**
 * Request for the install status of a software package on a node.
 */
public class DescribeSoftwareStatusRequest implements Serializable {

    private static final long serialVersionUID = -8968320375206916816L;

    /**
     * Identifies the node; together with softwareID it selects one install status.
     */
    private String nodeID;

    private String softwareID;

    public DescribeSoftwareStatusRequest() {
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getSoftwareID() {
        return softwareID;
    }

    public void setSoftwareID(String softwareID) {
        this.softwareID = softwareID;
    }
}
