/*
 * Carries a request to create a stack: the stack ID and name, a template body with a flag for
 * whether it is compressed, a description, task time, organization, VDC and parameter list. User
 * ID and role come from the Request base. check() tells whether the three values a stack is
 * created from are present.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;

import java.util.List;

/**
 * Creates a stack from a template body, compressed or not.
 */
public class CreateStackRequest extends Request {
    private static final long serialVersionUID = -735252534114035397L;

    private String stackID;

    private String stackName;

    private String templateBody;

    /**
     * Defaults to false unless setCompress(true) is called.
     */
    private boolean compress;

    private String description;

    private String createTaskTime;

    private String orgID;

    private String vdcID;

    private List<StackParameter> parameters;

    public CreateStackRequest() {
    }

    /**
     * Passes the user ID and role to Request. stackID is not set here, so setStackID must still be
     * called before check() can pass.
     */
    public CreateStackRequest(String userID, String userRole, String stackName, String templateBody) {
        super(userID, userRole);
        this.stackName = stackName;
        this.templateBody = templateBody;
    }

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getStackName() {
        return stackName;
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTaskTime() {
        return createTaskTime;
    }

    public void setCreateTaskTime(String createTaskTime) {
        this.createTaskTime = createTaskTime;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    /**
     * vdcID has a setter but no getter in this class.
     */
    public void setVdcID(String vdcID) {
        this.vdcID = vdcID;
    }

    public List<StackParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<StackParameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Whether the request carries what a stack is created from: the user, the stack ID and the
     * template body.
     */
    public boolean check() {
        // Only these three are checked, and getUserID comes from Request. Stack name, organization
        // and parameters may be missing and check() still returns true.
        return !StringHelper.isNullOrEmpty(getUserID()) && !StringHelper.isNullOrEmpty(stackID)
                && !StringHelper.isNullOrEmpty(templateBody);
    }
}
