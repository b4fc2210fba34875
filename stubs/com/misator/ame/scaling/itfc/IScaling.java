// Stand-in for the scaling service (another server), reached through ServiceProxyFactory: auto
// scaling groups of the engine's applications. Implemented in memory by ScalingImpl.
package com.misator.ame.scaling.itfc;

import com.misator.ame.scaling.itfc.request.CreateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.DeleteAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.DescribeAutoSGBindInfoRequest;
import com.misator.ame.scaling.itfc.request.DescribeAutoScalingGroupsRequest;
import com.misator.ame.scaling.itfc.request.GetScalingGroupInfoRequest;
import com.misator.ame.scaling.itfc.request.GetScalingGroupStatusRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToDelRequest;
import com.misator.ame.scaling.itfc.request.IsSGEnabledToStopRequest;
import com.misator.ame.scaling.itfc.request.QueryAppByVMIdRequest;
import com.misator.ame.scaling.itfc.request.QuerySGBasicInfoRequest;
import com.misator.ame.scaling.itfc.request.QueryScalingGroupVMRequest;
import com.misator.ame.scaling.itfc.request.StartScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.StopScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.TransferSGUserRequest;
import com.misator.ame.scaling.itfc.request.UpdateAutoScalingGroupRequest;
import com.misator.ame.scaling.itfc.request.UpdateGroupStatusRequest;
import com.misator.ame.scaling.itfc.response.CreateAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.DeleteAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.DescribeAutoSGBindInfoResponse;
import com.misator.ame.scaling.itfc.response.DescribeAutoScalingGroupsResponse;
import com.misator.ame.scaling.itfc.response.GetScalingGroupInfoResponse;
import com.misator.ame.scaling.itfc.response.GetScalingGroupStatusResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToDelResponse;
import com.misator.ame.scaling.itfc.response.IsSGEnabledToStopResponse;
import com.misator.ame.scaling.itfc.response.QueryAppByVMIdResponse;
import com.misator.ame.scaling.itfc.response.QuerySGBasicInfoResponse;
import com.misator.ame.scaling.itfc.response.QueryScalingGroupVMResponse;
import com.misator.ame.scaling.itfc.response.StartScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.StopScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.TransferSGUserResponse;
import com.misator.ame.scaling.itfc.response.UpdateAutoScalingGroupResponse;
import com.misator.ame.scaling.itfc.response.UpdateGroupStatusResponse;
import com.misator.ame.vlb.model.request.UpdateScalingBindVlbRequest;
import com.misator.ame.vlb.model.response.UpdateScalingBindVmResponse;

/**
 * Scaling service: each call answers with result 0 on success or an error code.
 */
public interface IScaling {
    CreateAutoScalingGroupResponse createAutoScalingGroup(CreateAutoScalingGroupRequest request);

    DeleteAutoScalingGroupResponse deleteAutoScalingGroup(DeleteAutoScalingGroupRequest request);

    DescribeAutoScalingGroupsResponse describeAutoScalingGroups(DescribeAutoScalingGroupsRequest request);

    DescribeAutoSGBindInfoResponse describeAutoSGBindInfo(DescribeAutoSGBindInfoRequest request);

    GetScalingGroupInfoResponse getScalingGroupInfo(GetScalingGroupInfoRequest request);

    GetScalingGroupStatusResponse getScalingGroupStatus(GetScalingGroupStatusRequest request);

    IsSGEnabledToDelResponse isSGEnabledToDel(IsSGEnabledToDelRequest request);

    IsSGEnabledToStopResponse isSGEnabledToStop(IsSGEnabledToStopRequest request);

    QueryAppByVMIdResponse queryAppByVMId(QueryAppByVMIdRequest request);

    QuerySGBasicInfoResponse querySGBasicInfo(QuerySGBasicInfoRequest request);

    QueryScalingGroupVMResponse queryScalingGroupVM(QueryScalingGroupVMRequest request);

    StartScalingGroupResponse startScalingGroup(StartScalingGroupRequest request);

    StopScalingGroupResponse stopScalingGroup(StopScalingGroupRequest request);

    TransferSGUserResponse transferSGUser(TransferSGUserRequest request);

    UpdateAutoScalingGroupResponse updateAutoScalingGroup(UpdateAutoScalingGroupRequest request);

    UpdateGroupStatusResponse updateGroupStatus(UpdateGroupStatusRequest request);

    UpdateScalingBindVmResponse updateScalingBindVlb(UpdateScalingBindVlbRequest request);
}
