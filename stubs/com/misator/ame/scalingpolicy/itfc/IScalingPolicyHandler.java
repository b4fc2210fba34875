// Stand-in for the scaling-policy service (another server), reached through ServiceProxyFactory:
// adds, changes, enables, disables and deletes the policies of scaling groups. Implemented in
// memory by ScalingPolicyHandlerImpl.
package com.misator.ame.scalingpolicy.itfc;

import com.misator.ame.policymanager.itfc.ingroup.request.CreateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.request.UpdateGroupPolicyRequest;
import com.misator.ame.policymanager.itfc.ingroup.response.CreateGroupPolicyResponse;
import com.misator.ame.policymanager.itfc.ingroup.response.UpdateGroupPolicyResponse;
import com.misator.ame.scalingpolicy.itfc.request.DeleteScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.request.StartScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.request.StopScalingPolicyRequest;
import com.misator.ame.scalingpolicy.itfc.response.DeleteScalingPolicyReponse;
import com.misator.ame.scalingpolicy.itfc.response.StartScalingPolicyResponse;
import com.misator.ame.scalingpolicy.itfc.response.StopScalingPolicyResponse;

/**
 * Scaling-policy service: each call answers with result 0 on success or an error code.
 */
public interface IScalingPolicyHandler {
    CreateGroupPolicyResponse createScalingPolicy(CreateGroupPolicyRequest request);

    UpdateGroupPolicyResponse updateScalingPolicy(UpdateGroupPolicyRequest request);

    DeleteScalingPolicyReponse deleteScalingPolicy(DeleteScalingPolicyRequest request);

    StartScalingPolicyResponse startScalingPolicy(StartScalingPolicyRequest request);

    StopScalingPolicyResponse stopScalingPolicy(StopScalingPolicyRequest request);
}
