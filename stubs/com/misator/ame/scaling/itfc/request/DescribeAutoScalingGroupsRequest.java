// Stand-in for the scaling service (another server): describes scaling groups.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Filters of the groups to describe: the application and the group, each left out when null.
 */
public class DescribeAutoScalingGroupsRequest extends Request {
    private static final long serialVersionUID = -1171177831525636792L;

    private String appID;

    private String groupID;

    public DescribeAutoScalingGroupsRequest() {
    }

    public DescribeAutoScalingGroupsRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
