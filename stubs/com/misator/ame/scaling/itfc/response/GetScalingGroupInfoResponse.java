// Stand-in for the scaling service (another server): the basic facts of an application's groups.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;
import com.misator.ame.scaling.itfc.model.ScalingGroupBasicInfo;

import java.util.List;

/**
 * The basic facts of the groups that match the filters.
 */
public class GetScalingGroupInfoResponse extends Response {
    private static final long serialVersionUID = 258401579241739540L;

    private List<ScalingGroupBasicInfo> scalingGroupList;

    public GetScalingGroupInfoResponse() {
    }

    public List<ScalingGroupBasicInfo> getScalingGroupList() {
        return scalingGroupList;
    }

    public void setScalingGroupList(List<ScalingGroupBasicInfo> scalingGroupList) {
        this.scalingGroupList = scalingGroupList;
    }
}
