package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;

/**
 * Asks for the template body (topology) of a stack.
 */
public class GetStackTemplateBodyRequest extends Request {
    private static final long serialVersionUID = -816653254113397457L;

    private String stackID;

    public GetStackTemplateBodyRequest() {
    }

    public GetStackTemplateBodyRequest(String userID, String userRole, String stackID) {
        super(userID, userRole);
        this.stackID = stackID;
    }

    public String getStackID() {
        return stackID;
    }

    /**
     * Whether the request names the stack and the user.
     */
    public boolean check() {
        return !StringHelper.isNullOrEmpty(stackID) && !StringHelper.isNullOrEmpty(getUserID());
    }
}
