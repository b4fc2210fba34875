/*
 * Carries the new name, description, picture and full VM list of a customized application, found
 * by appId. All five fields are read-only here.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;

import java.util.List;

/**
 * Changes a customized application: its name, description, picture and VMs.
 */
public class UpdateCustomizeAppTopoReq extends Request {
    private static final long serialVersionUID = 709998750290615600L;

    private String appId;

    private String appName;

    private String description;

    private String picture;

    /**
     * Typed with VMInstanceInfo from the response package, so this request reuses the response
     * model to describe VMs.
     */
    private List<VMInstanceInfo> allVmList;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public List<VMInstanceInfo> getAllVmList() {
        return allVmList;
    }
}
