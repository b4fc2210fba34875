/*
 * Carries what is needed to create an application from a service template. That is a count, a name
 * and description, the service ID and template body, the organization, VDC and VPC, a picture, and
 * the parameter list. It extends CheckRequest and declares only getters.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.deployment.itfc.common.CheckRequest;
import com.misator.ame.deployment.itfc.stack.model.data.ServiceParameter;

import java.util.List;

/**
 * Creates an application (service instance) from a service template.
 */
public class CreateServiceInstanceRequest extends CheckRequest {
    private static final long serialVersionUID = 926265722834090342L;

    /**
     * The instance count is held as a String, so any parsing or range check is left to whoever
     * reads it.
     */
    private String instanceNum;

    private String instanceName;

    private String description;

    private String serviceID;

    private String templateBody;

    private String orgId;

    private String orgVDCId;

    private String vpcId;

    private String resourcePic;

    /**
     * Each ServiceParameter carries a name, value and type as public strings.
     */
    private List<ServiceParameter> requstParams;

    public String getInstanceNum() {
        return instanceNum;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgVDCId() {
        return orgVDCId;
    }

    public String getVpcId() {
        return vpcId;
    }

    public String getResourcePic() {
        return resourcePic;
    }

    public List<ServiceParameter> getRequstParams() {
        return requstParams;
    }
}
