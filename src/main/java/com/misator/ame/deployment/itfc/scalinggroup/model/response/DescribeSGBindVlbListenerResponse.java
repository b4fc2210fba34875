package com.misator.ame.deployment.itfc.scalinggroup.model.response;

import com.misator.ame.deployment.itfc.common.CheckResponse;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;

/**
 * Answers with the load balancer listeners the asked NIC of a scaling group is bound to.
 */
public class DescribeSGBindVlbListenerResponse extends CheckResponse {
    private static final long serialVersionUID = 1940966988841988295L;

    private List<VLBListener> nicBindInfoList;

    public List<VLBListener> getNicBindInfoList() {
        return nicBindInfoList;
    }

    public void setNicBindInfoList(List<VLBListener> nicBindInfoList) {
        this.nicBindInfoList = nicBindInfoList;
    }
}
