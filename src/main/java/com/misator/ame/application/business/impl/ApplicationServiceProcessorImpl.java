/*
 * Implements ApplicationServiceProcessor with each of its 17 operations returning null without
 * reading its argument. No request is checked and no state is touched, so a call has no side
 * effects. Any caller that dereferences a result from this class gets a NullPointerException, so
 * code wired to this implementation must test every response for null.
 */
package com.misator.ame.application.business.impl;

import com.misator.ame.application.business.itfc.ApplicationServiceProcessor;
import com.misator.ame.deployment.itfc.stack.model.request.CheckAppNameRequest;
import com.misator.ame.deployment.itfc.stack.model.request.CreateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeAppLogListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeApplicationTopoResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeDeploymentReportRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackResourceUsageByVdcIdRequest;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CheckAppNameResponse;
import com.misator.ame.deployment.itfc.stack.model.response.CreateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppLogListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeApplicationTopoResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeDeploymentReportResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackResourceUsageByVdcIdResponse;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppTopoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateServiceInstanceResponse;

public class ApplicationServiceProcessorImpl implements ApplicationServiceProcessor {
    /**
     * Returns null for any request, including null, so callers get no list of stacks.
     */
    @Override
    public DescribeStacksResponse describeStacks(DescribeStacksRequest request) {
        return null;
    }

    /**
     * Ignores stackId and returns null; no topology is changed.
     */
    @Override
    public UpdateAppTopoResponse updateAppTopo(String stackId){
        return null;
    }

    /**
     * Returns null, and no stack is started.
     */
    @Override
    public StartAllStacksResponse startAllStacks(StartAllStacksRequest request) {
        return null;
    }

    /**
     * Returns null, and no stack is stopped.
     */
    @Override
    public StopAllStacksResponse stopAllStacks(StopAllStacksRequest request) {
        return null;
    }

    /**
     * Returns null whatever VDC the request names, so callers get no usage figures.
     */
    @Override
    public GetStackResourceUsageByVdcIdResponse getStackResourceUsage(GetStackResourceUsageByVdcIdRequest request){
        return null;
    }

    /**
     * Returns null, and no log entry is stored.
     */
    @Override
    public RecordAppLogResponse recordAppLog(RecordAppLogRequest request) {
        return null;
    }

    /**
     * Returns null, and no existing log entry is changed.
     */
    @Override
    public UpdateAppLogResponse updateAppLog(UpdateAppLogRequest request) {
        return null;
    }

    /**
     * Returns null, so callers get no topology resource data.
     */
    @Override
    public DescribeApplicationTopoResourcesResponse describeApplicationTopoResourceInfo(DescribeApplicationTopoResourcesRequest request){
        return null;
    }

    /**
     * Returns null rather than an empty list, so callers must test for null before iterating.
     */
    @Override
    public DescribeAppLogListResponse describeAppLogList(DescribeAppLogListRequest request){
        return null;
    }

    /**
     * Returns null, unlike CheckAppService.checkAppName, which throws on a taken name and returns
     * resCode "0" on success.
     */
    @Override
    public CheckAppNameResponse checkAppName(CheckAppNameRequest request){
        return null;
    }

    /**
     * Returns null, and no service instance is created.
     */
    @Override
    public CreateServiceInstanceResponse createServiceInstance(CreateServiceInstanceRequest request) {
        return null;
    }

    /**
     * Returns null, and the request's changes are not applied.
     */
    @Override
    public UpdateServiceInstanceResponse updateServiceInstance(UpdateServiceInstanceRequest request){
        return null;
    }

    /**
     * Returns null for any instance requested.
     */
    @Override
    public DescribeServiceInstanceResponse describeServiceInstance(DescribeServiceInstanceRequest request) {
        return null;
    }

    /**
     * Returns null rather than an empty list.
     */
    @Override
    public DescribeServiceInstanceListResponse describeServiceInstanceList(DescribeServiceInstanceListRequest request){
        return null;
    }

    /**
     * Returns null, so no deployment report is produced.
     */
    @Override
    public DescribeDeploymentReportResponse describeDeploymentReport(DescribeDeploymentReportRequest request) {
        return null;
    }

    /**
     * Returns null, and no instance is started.
     */
    @Override
    public StartServiceInstanceResponse startServiceInstance(StartServiceInstanceRequest request) {
        return null;
    }

    /**
     * Returns null, and no instance is stopped.
     */
    @Override
    public StopServiceInstanceResponse stopServiceInstance(StopServiceInstanceRequest request) {
        return null;
    }

    /**
     * Returns null, and no instance is deleted.
     */
    @Override
    public DeleteServiceInstanceResponse deleteServiceInstance(DeleteServiceInstanceRequest request) {
        return null;
    }
}
