// Stand-in for the group-policy service (another server): the outcome of a policy check.
package com.misator.ame.policymanager.itfc.ingroup.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when every policy is valid; otherwise the error code and, as errorObject, the name of
 * the first policy found invalid.
 */
public class CheckGroupPolicyResponse extends Response {
    private static final long serialVersionUID = 1520786290432871186L;

    private String errorObject;

    public CheckGroupPolicyResponse() {
    }

    public String getErrorObject() {
        return errorObject;
    }

    public void setErrorObject(String errorObject) {
        this.errorObject = errorObject;
    }

    @Override
    public String toString() {
        return super.toString() + ", errorObject=" + errorObject;
    }
}
