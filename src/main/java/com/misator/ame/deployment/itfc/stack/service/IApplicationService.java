package com.misator.ame.deployment.itfc.stack.service;

import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateServiceInstanceResponse;

import java.util.List;
import java.util.Map;

/**
 * The engine's application service: application log, stacks, the changes of an application and its
 * VMs' start order.
 */
public interface IApplicationService {
    UpdateServiceInstanceResponse updateServiceInstance(UpdateServiceInstanceRequest request);

    RecordAppLogResponse recordAppLog(RecordAppLogRequest request);

    UpdateAppLogResponse updateAppLog(UpdateAppLogRequest request);

    DescribeStacksResponse describeStacks(DescribeStacksRequest request);

    /**
     * The start order of each VM of the application, by VM instance ID.
     */
    Map<String, Integer> getAllVmIDStartOrderMap(String id);

    InstanceInfo getInstanceInfoByAppId(String appId);

    List<String> getAllInstanceIDs();
}
