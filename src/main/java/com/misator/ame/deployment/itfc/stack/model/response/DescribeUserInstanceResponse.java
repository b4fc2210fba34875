/*
 * Lists the applications a user holds. It implements Serializable directly rather than extending a
 * response base class, so its only state is the list.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.deployment.itfc.stack.model.data.UserInstanceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The applications a user holds.
 */
public class DescribeUserInstanceResponse implements Serializable {
    private static final long serialVersionUID = 1117784109184795434L;

    private List<UserInstanceInfo> instanceList;

    public void setInstanceList(List<UserInstanceInfo> instanceList) {
        this.instanceList = instanceList;
    }
}
