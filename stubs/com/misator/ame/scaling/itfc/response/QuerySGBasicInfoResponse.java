// Stand-in for the scaling service (another server): the basic facts of scaling groups.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;

import java.util.List;

/**
 * The basic facts of the groups that match the filters.
 */
public class QuerySGBasicInfoResponse extends Response {
    private static final long serialVersionUID = 3048205854274676268L;

    private List<ScalingGroupBasicInfo> scalingGroups;

    public QuerySGBasicInfoResponse() {
    }

    public List<ScalingGroupBasicInfo> getScalingGroups() {
        return scalingGroups;
    }

    public void setScalingGroups(List<ScalingGroupBasicInfo> scalingGroups) {
        this.scalingGroups = scalingGroups;
    }
}
