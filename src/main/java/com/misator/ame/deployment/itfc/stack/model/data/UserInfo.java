/*
 * Holds a platform user's ID, name, description and operator type, with a getter and setter for
 * each. getDataString renders all four in one line for logging.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;

import java.io.Serializable;

/**
 * A user of the platform as the user service describes him.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = -728442715233443329L;

    private String userID;

    private String userName;

    private String userDescribe;

    private OperatorType userType;

    public UserInfo() {
    }

    /**
     * Sets only the ID; name, description and type stay null until their setters run.
     */
    public UserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDescribe() {
        return userDescribe;
    }

    public void setUserDescribe(String userDescribe) {
        this.userDescribe = userDescribe;
    }

    public OperatorType getUserType() {
        return userType;
    }

    public void setUserType(OperatorType userType) {
        this.userType = userType;
    }

    /**
     * The user's data in one line, for the log.
     */
    public String getDataString() {
        // Fields are joined in a fixed order: ID, name, type, description. Null ones print as
        // "null" through string concatenation, so a user built with only "u1" gives userID=u1,
        // userName=null, userType=null, userDescribe=null.
        return "userID=" + userID + ", userName=" + userName + ", userType=" + userType
                + ", userDescribe=" + userDescribe;
    }
}
