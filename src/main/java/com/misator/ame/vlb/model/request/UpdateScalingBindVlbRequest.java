package com.misator.ame.vlb.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;

/**
 * Request to update the load balancer listeners a scaling group is bound to: the listeners that
 * one NIC of the group's instances is to be bound to from now on, as the scaling group service
 * describes them for that NIC (an empty list unbinds the NIC).
 */
public class UpdateScalingBindVlbRequest extends Request {

    private static final long serialVersionUID = 7223802995589467005L;

    private String groupId;

    private String nicKey;

    private List<VLBListener> vlbListenerList;

    public UpdateScalingBindVlbRequest() {
    }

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

    public List<VLBListener> getVlbListenerList() {
        return vlbListenerList;
    }

    public void setVlbListenerList(List<VLBListener> vlbListenerList) {
        this.vlbListenerList = vlbListenerList;
    }

    @Override
    public String toString() {
        return "UpdateScalingBindVlbRequest [groupId=" + groupId + ", nicKey=" + nicKey + ", vlbListenerList="
                + vlbListenerList + ", " + super.toString() + "]";
    }
}
