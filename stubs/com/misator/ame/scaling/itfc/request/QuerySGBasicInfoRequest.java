// Stand-in for the scaling service (another server): asks for the basic facts of scaling groups.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Filters of the groups wanted: the application and the group, each left out when null.
 */
public class QuerySGBasicInfoRequest extends Request {
    private static final long serialVersionUID = 2874186901397484472L;

    private String appID;

    private String groupID;

    public QuerySGBasicInfoRequest() {
    }

    public QuerySGBasicInfoRequest(String userID, String userRole) {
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
