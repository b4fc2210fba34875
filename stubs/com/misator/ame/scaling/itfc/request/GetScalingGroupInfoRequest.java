// Stand-in for the scaling service (another server): asks for the basic facts of an application's groups.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Filters of the groups wanted: the application, the group and the group's template resource key,
 * each left out when null or empty.
 */
public class GetScalingGroupInfoRequest extends Request {
    private static final long serialVersionUID = 4485871340326275063L;

    private String appId;

    private String groupId;

    private String resourceKey;

    public GetScalingGroupInfoRequest() {
    }

    public GetScalingGroupInfoRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }
}
