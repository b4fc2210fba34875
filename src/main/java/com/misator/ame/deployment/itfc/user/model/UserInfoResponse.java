/*
 * Serializable holder of the users a query found; it adds no result code of its own.
 */
package com.misator.ame.deployment.itfc.user.model;

import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answers a user query with the users found.
 */
public class UserInfoResponse implements Serializable {
    private static final long serialVersionUID = 1617058920915841215L;

    /**
     * Null until set; the setter stores the caller's list object itself and the getter returns
     * that same object.
     */
    private List<UserInfo> userList;

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }
}
