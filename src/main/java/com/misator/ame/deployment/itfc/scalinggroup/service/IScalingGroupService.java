/*
 * Declares the scaling group operations as single calls, each taking one request object and
 * returning one response object, with no state held by the interface itself. The calls fall into
 * three groups: describing a group's resources and its vlb listener bindings, managing the group's
 * policies through create, start, stop, update and delete, and changing the group or its vlb
 * binding. Both update calls answer with types that carry only a result code, so callers learn the
 * outcome from that code alone.
 */
package com.misator.ame.deployment.itfc.scalinggroup.service;

import com.misator.ame.deployment.itfc.scalinggroup.model.request.CreateScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DeletePolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DescribeSGBindVlbListenerRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.DescribeScalingGroupResourcesRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.StartScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.StopScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.UpdateScalingGroupRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.request.UpdateScalingPolicyRequest;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.CreateScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DeletePolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DescribeSGBindVlbListenerResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.DescribeScalingGroupResourcesResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.StartScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.StopScalingPolicyResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.UpdateScalingGroupResponse;
import com.misator.ame.deployment.itfc.scalinggroup.model.response.UpdateScalingPolicyResponse;
import com.misator.ame.vlb.model.request.UpdateScalingBindVlbRequest;
import com.misator.ame.vlb.model.response.UpdateScalingBindVmResponse;

/**
 * Scaling group service: describes scaling groups, changes them and manages their policies and
 * load balancer bindings.
 */
public interface IScalingGroupService {
    DescribeScalingGroupResourcesResponse describeScalingGroupResourceInfo(
            DescribeScalingGroupResourcesRequest describeSGRequest);

    StartScalingPolicyResponse startScalingPolicyResource(StartScalingPolicyRequest startScalingPolicyRequest);

    StopScalingPolicyResponse stopScalingPolicyResource(StopScalingPolicyRequest stopPolicyRequest);

    CreateScalingPolicyResponse createScalingPolicy(CreateScalingPolicyRequest createScalingPolicyRequest);

    DeletePolicyResponse deleteScalingPolicy(DeletePolicyRequest deletePolicyReq);

    /**
     * Its response adds nothing to CheckResponse, so success or failure shows only in the
     * inherited result code.
     */
    UpdateScalingPolicyResponse updateScalingPolicy(UpdateScalingPolicyRequest updateScalingPolicyRequest);

    /**
     * Like the policy update, the answer carries only the inherited result code.
     */
    UpdateScalingGroupResponse updateScalingGroup(UpdateScalingGroupRequest updateScaingGroupReq);

    DescribeSGBindVlbListenerResponse describeSGBindVlbListenerInfo(DescribeSGBindVlbListenerRequest req);

    /**
     * Unlike the other calls, both its request type and its response type come from the vlb model
     * package.
     */
    UpdateScalingBindVmResponse updateScalingBindVlb(UpdateScalingBindVlbRequest req);
}
