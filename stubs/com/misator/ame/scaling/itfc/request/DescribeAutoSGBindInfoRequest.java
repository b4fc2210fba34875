// Stand-in for the scaling service (another server): asks for the VLB listeners bound to a group's NICs.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;

import java.util.List;

/**
 * The scaling group and the keys of the NICs whose bound listeners are wanted (all NICs when none
 * are given).
 */
public class DescribeAutoSGBindInfoRequest extends Request {
    private static final long serialVersionUID = -1642679104712393290L;

    private String groupID;

    private List<String> nicKeys;

    public DescribeAutoSGBindInfoRequest() {
    }

    public DescribeAutoSGBindInfoRequest(String userID) {
        setUserID(userID);
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public List<String> getNicKeys() {
        return nicKeys;
    }

    public void setNicKeys(List<String> nicKeys) {
        this.nicKeys = nicKeys;
    }
}
