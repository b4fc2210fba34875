package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Request for the attributes of a VM resource.
 */
public class DescribeVmAttributeRequest extends Request {

    private static final long serialVersionUID = -3533066504287323181L;

    private String vmId;

    public DescribeVmAttributeRequest() {
    }

    /**
     * @param userID the user ID
     * @param userRole the user role
     * @param vmId the resource ID of the VM
     */
    public DescribeVmAttributeRequest(String userID, String userRole, String vmId) {
        super(userID, userRole);
        this.vmId = vmId;
    }

    public String getVmId() {
        return vmId;
    }

    public void setVmId(String vmId) {
        this.vmId = vmId;
    }

    @Override
    public String toString() {
        return "DescribeVmAttributeRequest [vmId=" + vmId + ", " + super.toString() + "]";
    }
}
