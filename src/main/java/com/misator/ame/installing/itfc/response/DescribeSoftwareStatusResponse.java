package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.installing.itfc.model.SoftwareStatus;

/**
 * Response to a describe of the install status of a software package on a node.
 */
public class DescribeSoftwareStatusResponse extends Response {

    private static final long serialVersionUID = 9183280193638636327L;

    private SoftwareStatus swStatus;

    public DescribeSoftwareStatusResponse() {
    }

    public SoftwareStatus getSwStatus() {
        return swStatus;
    }

    public void setSwStatus(SoftwareStatus swStatus) {
        this.swStatus = swStatus;
    }
}
