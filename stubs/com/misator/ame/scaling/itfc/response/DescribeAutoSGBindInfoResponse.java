// Stand-in for the scaling service (another server): the VLB listeners bound to a group's NICs.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;
import java.util.Map;

/**
 * The listeners bound to each asked NIC of the group, keyed by NIC key; NICs without listeners are
 * left out.
 */
public class DescribeAutoSGBindInfoResponse extends Response {
    private static final long serialVersionUID = -4046245051021984145L;

    private Map<String, List<VLBListener>> nicBindInfo;

    public DescribeAutoSGBindInfoResponse() {
    }

    public Map<String, List<VLBListener>> getNicBindInfo() {
        return nicBindInfo;
    }

    public void setNicBindInfo(Map<String, List<VLBListener>> nicBindInfo) {
        this.nicBindInfo = nicBindInfo;
    }
}
