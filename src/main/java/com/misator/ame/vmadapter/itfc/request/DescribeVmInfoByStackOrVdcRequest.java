package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;

/**
 * Request for the VMs the resource manager has for a stack name or a VDC.
 */
public class DescribeVmInfoByStackOrVdcRequest extends Request {

    private static final long serialVersionUID = -8012184250568171186L;

    private String stackName;

    private String vdcId;

    public DescribeVmInfoByStackOrVdcRequest() {
    }

    /**
     * @param userID the user ID
     * @param userRole the user role
     */
    public DescribeVmInfoByStackOrVdcRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public String getVdcId() {
        return vdcId;
    }

    public void setVdcId(String vdcId) {
        this.vdcId = vdcId;
    }

    @Override
    public String toString() {
        return "DescribeVmInfoByStackOrVdcRequest [stackName=" + stackName + ", vdcId=" + vdcId + ", "
                + super.toString() + "]";
    }
}
