/*
 * Carries what is needed to build a customized application from existing VMs: a name, description,
 * organization, VPC, picture and the VM list. The class declares only getters.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.deployment.itfc.stack.model.response.VMInstanceInfo;

import java.util.List;

/**
 * Creates a customized application from VMs that already exist.
 */
public class CreateCustomizeAppRequest extends Request {
    private static final long serialVersionUID = -691172156787537363L;

    private String appName;

    private String description;

    private String orgID;

    private String vpcId;

    private String resourcePic;

    /**
     * The VM type here is response.VMInstanceInfo, not the data-package class of the same name.
     */
    private List<VMInstanceInfo> vmList;

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getOrgID() {
        return orgID;
    }

    public String getVpcId() {
        return vpcId;
    }

    public String getResourcePic() {
        return resourcePic;
    }

    public List<VMInstanceInfo> getVmList() {
        return vmList;
    }
}
