// Stand-in for the scaling service (another server): the VMs of a scaling group.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

import java.util.List;

/**
 * Name, description and template resource key of the group, and the ids of its VMs.
 */
public class QueryScalingGroupVMResponse extends Response {
    private static final long serialVersionUID = -3342208825337361807L;

    private String groupName;

    private String groupDesc;

    private String groupResKey;

    private List<String> groupVMList;

    public QueryScalingGroupVMResponse() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public String getGroupResKey() {
        return groupResKey;
    }

    public void setGroupResKey(String groupResKey) {
        this.groupResKey = groupResKey;
    }

    public List<String> getGroupVMList() {
        return groupVMList;
    }

    public void setGroupVMList(List<String> groupVMList) {
        this.groupVMList = groupVMList;
    }
}
