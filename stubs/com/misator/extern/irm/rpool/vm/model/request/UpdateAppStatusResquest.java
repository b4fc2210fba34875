// Stand-in for the infrastructure resource manager (another server): a request to record the status
// of an application.
package com.misator.extern.irm.rpool.vm.model.request;

import java.io.Serializable;

/**
 * A request to record the status of an application and when it changed (UTC).
 */
public class UpdateAppStatusResquest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appStatus;
    private String appUpdateTime;

    public UpdateAppStatusResquest()
    {
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getAppStatus()
    {
        return appStatus;
    }

    public void setAppStatus(String appStatus)
    {
        this.appStatus = appStatus;
    }

    public String getAppUpdateTime()
    {
        return appUpdateTime;
    }

    public void setAppUpdateTime(String appUpdateTime)
    {
        this.appUpdateTime = appUpdateTime;
    }
}
