package com.misator.ame.user.business.model;

/**
 * The user a stack operation runs for: the user ID and the role he acts in.
 */
public class UserInfo
{
    private final String userID;

    private final String userRole;

    public UserInfo(String userID, String userRole)
    {
        this.userID = userID;
        this.userRole = userRole;
    }

    public String getUserID()
    {
        return userID;
    }

    public String getUserRole()
    {
        return userRole;
    }

    @Override
    public String toString()
    {
        return "UserInfo [userID=" + userID + ", userRole=" + userRole + "]";
    }
}
