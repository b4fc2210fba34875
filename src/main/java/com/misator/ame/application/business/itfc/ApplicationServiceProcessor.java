/*
 * Declares the application service contract: stack queries, topology update, bulk start and stop,
 * resource usage, app log recording and listing, app name checks and the service-instance
 * lifecycle. Every method except updateAppTopo takes one request object from the deployment stack
 * request package and returns its matching response type.
 */
package com.misator.ame.application.business.itfc;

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

public interface ApplicationServiceProcessor {

    DescribeStacksResponse describeStacks(DescribeStacksRequest req);

    /**
     * The only method that takes a bare String instead of a request object, and its
     * UpdateAppTopoResponse has no matching request type among the imports.
     */
    UpdateAppTopoResponse updateAppTopo(String prjID);

    /**
     * Same parameter and return types as the two bulk methods in AllAppServiceProcessor, so a
     * class implementing both interfaces satisfies both with one method each.
     */
    StartAllStacksResponse startAllStacks(StartAllStacksRequest allStacksRequest);
    StopAllStacksResponse stopAllStacks(StopAllStacksRequest stopAllStacksRequest);


    /**
     * The method name drops the ByVdcId part that its request and response type names carry.
     */
    GetStackResourceUsageByVdcIdResponse getStackResourceUsage(GetStackResourceUsageByVdcIdRequest req);

    RecordAppLogResponse recordAppLog(RecordAppLogRequest appLog);

    UpdateAppLogResponse updateAppLog(UpdateAppLogRequest appLog);

    /**
     * The method name ends in ResourceInfo while its request and response types are named
     * TopoResources.
     */
    DescribeApplicationTopoResourcesResponse describeApplicationTopoResourceInfo(DescribeApplicationTopoResourcesRequest req);

    DescribeAppLogListResponse describeAppLogList(DescribeAppLogListRequest req);

    CheckAppNameResponse checkAppName(CheckAppNameRequest req);

    /**
     * Takes the deployment-model CreateServiceInstanceRequest, a different type from the
     * business-model one used by AME.createServiceInstance despite the same simple name, so one
     * method cannot satisfy both interfaces.
     */
    CreateServiceInstanceResponse createServiceInstance(CreateServiceInstanceRequest req);

    /**
     * 批量扩缩容
     */
    UpdateServiceInstanceResponse updateServiceInstance(UpdateServiceInstanceRequest req);

    /**
     * 根据部署id，获取部署单实例的详细信息
     */
    DescribeServiceInstanceResponse describeServiceInstance(DescribeServiceInstanceRequest req);

    /**
     * 获取部署单实例列表
     */
    DescribeServiceInstanceListResponse describeServiceInstanceList(DescribeServiceInstanceListRequest req);


    /**
     * 部署单实例的部署报告列表接口
     */
    DescribeDeploymentReportResponse describeDeploymentReport(DescribeDeploymentReportRequest req);

    /**
     *  根据部署id,开启部署单实例，会启动部署单实例内的所有应用服务，
     */
    StartServiceInstanceResponse startServiceInstance(StartServiceInstanceRequest req);

    /**
     * 根据部署id，停止部署单实例，停止部署单实例内的所有应用，包含资源节点
     */
    StopServiceInstanceResponse stopServiceInstance(StopServiceInstanceRequest req);

    DeleteServiceInstanceResponse deleteServiceInstance(DeleteServiceInstanceRequest request);
}
