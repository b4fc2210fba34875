package com.misator.ame.deployment.itfc.scalinggroup.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;

/**
 * Asks which load balancer listeners a NIC of a scaling group is bound to.
 */
public class DescribeSGBindVlbListenerRequest extends CheckRequest {
    private static final long serialVersionUID = -1375522192775293273L;

    private String groupId;

    private String nicKey;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNicKey() {
        return nicKey;
    }

    public void setNicKey(String nicKey) {
        this.nicKey = nicKey;
    }
}
