/*
 * Returns the details of a customized application (its ID, name, description, VPC ID, picture and
 * VMs) on top of the inherited response fields. Every field is write-only here and stays null
 * until its setter runs.
 */
package com.misator.ame.deployment.itfc.stack.model.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.stack.model.data.VMInstanceInfo;

import java.util.List;

/**
 * A customized application: its name, description, picture and VMs.
 */
public class DescribeCustomAppResp extends Response {
    private static final long serialVersionUID = 623712623139292122L;

    private String appId;

    private String appName;

    private String description;

    private String vpcId;

    private String picture;

    /**
     * Each VMInstanceInfo carries a VM's IDs, name, description and start order; the list is
     * stored as passed, not copied.
     */
    private List<VMInstanceInfo> vms;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVpcId(String vpcId) {
        this.vpcId = vpcId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setVms(List<VMInstanceInfo> vms) {
        this.vms = vms;
    }
}
