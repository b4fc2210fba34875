/*
 * Serializable base holding the calling user's ID and role. The two-argument constructor or the
 * setters fill them; the no-argument constructor leaves both null.
 */
package com.misator.ame.common.request;

import java.io.Serializable;

/**
 * Base of the engine's requests: the user who calls and the role he calls in.
 */
public class Request implements Serializable
{
    private static final long serialVersionUID = 2170942736620133371L;

    private String userID;

    private String userRole;

    public Request()
    {
    }

    public Request(String userID, String userRole)
    {
        this.userID = userID;
        this.userRole = userRole;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserRole()
    {
        return userRole;
    }

    public void setUserRole(String userRole)
    {
        this.userRole = userRole;
    }

    @Override
    public String toString()
    {
        // Text with no class name or brackets, e.g. userID "u1" and role "admin" give "userID=u1,
        // userRole=admin".
        return "userID=" + userID + ", userRole=" + userRole;
    }
}
