/*
 * Holds one VM of a customized application: the instance it belongs to, a resource ID, a name, a
 * description, a start order and an IP address. Only the instance ID can be read here, while rid
 * and ip can be replaced after construction.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import java.io.Serializable;

/**
 * A VM of a customized application, with its start order, address and resource ID.
 */
public class VMInstanceInfo implements Serializable {
    private static final long serialVersionUID = 485394346766997836L;

    private String instanceId;

    private String rid;

    private String vmName;

    private String description;

    /**
     * An Integer rather than an int, so it may be null when no start order is given.
     */
    private Integer order;

    private String ip;

    public VMInstanceInfo() {
    }

    public VMInstanceInfo(String instanceId, String rid, String vmName, String description,
            Integer order, String ip) {
        this.instanceId = instanceId;
        this.rid = rid;
        this.vmName = vmName;
        this.description = description;
        this.order = order;
        this.ip = ip;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
