package com.misator.ame.installing.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.installing.itfc.model.SoftwareStatus;

/**
 * Response to an install of a software package: the status the install starts in.
 */
public class InstallSoftwareResponse extends Response {

    private static final long serialVersionUID = 4223985401747846143L;

    private SoftwareStatus swStatus;

    public InstallSoftwareResponse() {
    }

    public InstallSoftwareResponse(SoftwareStatus swStatus) {
        this.swStatus = swStatus;
    }

    public SoftwareStatus getSwStatus() {
        return swStatus;
    }

    public void setSwStatus(SoftwareStatus swStatus) {
        this.swStatus = swStatus;
    }
}
