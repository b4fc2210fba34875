/*
 * Points to one resource in use by naming the stack it belongs to and its node ID within that
 * stack; both start null until set.
 */
package com.misator.ame.application.business.model;

public class ResourceUsedInfo {
    /**
     * 资源所属堆栈id
     */
    private String stackID = null;

    /**
     * 堆栈中的资源id
     */
    private String nodeID = null;

    /**
     * 
     * @return String 对象
     */
    public String getStackID() {
        return stackID;
    }

    /**
     * 
     * @param stackID String 对象
     */
    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    /**
     * 
     * @return String 对象
     */
    public String getNodeID() {
        return nodeID;
    }

    /**
     * 
     * @param nodeID String 对象
     */
    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    /**
     * 
     * @return String 对象
     */
    @Override
    public String toString() {
        // The text starts with the label SoftwareUserdInfo and shows both IDs, printing null for
        // any ID that is not set.
        StringBuilder builder = new StringBuilder();
        builder.append("SoftwareUserdInfo [stackID=");
        builder.append(this.stackID);
        builder.append(", nodeID=");
        builder.append(this.nodeID);
        builder.append("]");
        return builder.toString();
    }

}
