/*
 * Implements IApplicationService as a thin dispatch layer. Nearly every method hands its request
 * to a business class such as CreateAppService, DescribeAppService, AppLogManager or
 * CustomizeApplicationService, and returns that class's response unchanged. Most of these workers
 * are created new for each call. Only allAppService is kept for the object's lifetime, and it is
 * shared by the stack-wide start, stop and PVM-state calls. The health-check thread relies on
 * getAllInstanceIDs and getInstanceInfoByAppId through ApplicationInnerServiceImpl, and the VM
 * interval methods call static methods of StartVmInstanceAsyncPool, with the update method also
 * validating its input.
 */
package com.misator.ame.application.service;

import com.misator.ame.application.business.impl.CheckAppService;
import com.misator.ame.application.business.impl.CreateAppService;
import com.misator.ame.application.business.impl.CustomizeApplicationService;
import com.misator.ame.application.business.impl.DeleteAppService;
import com.misator.ame.application.business.impl.DescribeAppService;
import com.misator.ame.application.business.impl.RepairAppService;
import com.misator.ame.application.business.impl.StartAppService;
import com.misator.ame.application.business.impl.StopAppService;
import com.misator.ame.application.business.impl.UpdateAppService;
import com.misator.ame.application.business.impl.UserOperateImpl;
import com.misator.ame.application.business.impl.app.AllAppServiceProcessorImpl;
import com.misator.ame.application.business.impl.app.ApplicationServiceCore;
import com.misator.ame.application.business.impl.app.StackCommonOperate;
import com.misator.ame.application.business.impl.applog.AppLogManager;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.response.Response;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.request.CheckAppNameRequest;
import com.misator.ame.deployment.itfc.stack.model.request.CreateCustomizeAppRequest;
import com.misator.ame.deployment.itfc.stack.model.request.CreateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteCustomizeAppReq;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DeleteUserRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeAppLogListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeApplicationTopoResourcesRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeDeploymentReportRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceListRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.DescribeStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.GetStackResourceUsageByVdcIdRequest;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppCurrentInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.request.RecordAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.RepairApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StartServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.request.TransferApplicationRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppLogRequest;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateAppVMIntervalReq;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateCustomizeAppTopoReq;
import com.misator.ame.deployment.itfc.stack.model.request.UpdateServiceInstanceRequest;
import com.misator.ame.deployment.itfc.stack.model.response.CheckAppNameResponse;
import com.misator.ame.deployment.itfc.stack.model.response.CreateCustomizeAppResponse;
import com.misator.ame.deployment.itfc.stack.model.response.CreateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteCustomizeAppResp;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DeleteUserResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescPVMDeployStateResp;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppLogListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppMonitorInfoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeApplicationTopoResourcesResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeCustomAppResp;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeDeploymentReportResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceListResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeUserInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.GetStackResourceUsageByVdcIdResponse;
import com.misator.ame.deployment.itfc.stack.model.response.QueryAppCurrentInscpectResponce;
import com.misator.ame.deployment.itfc.stack.model.response.QueryAppInscpectResponce;
import com.misator.ame.deployment.itfc.stack.model.response.QueryAppVMIntervalResp;
import com.misator.ame.deployment.itfc.stack.model.response.RecordAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.RepairApplicationResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StartServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppLogResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppTopoResponse;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateAppVMIntervalResp;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateCustomizeAppTopoResp;
import com.misator.ame.deployment.itfc.stack.model.response.UpdateServiceInstanceResponse;
import com.misator.ame.deployment.itfc.stack.service.IApplicationService;
import com.misator.ame.vmadapter.business.impl.StartVmInstanceAsyncPool;

import java.util.List;
import java.util.Map;

import org.wcc.framework.business.common.tst.ServiceMethodWithTransaction;
import org.wcc.framework.log.AppLogger;

/**
 * ApplicationInnerServiceImpl extends this class in turn, so each public method here is also one
 * of its methods.
 */
public class ApplicationServiceImpl extends StackCommonOperate implements IApplicationService {

    /**
     * An instance field rather than a static one, so each service object holds its own logger;
     * only the all-stack calls and updateAppVMInterval write to it.
     */
    private final AppLogger LOGGER = AppLogger.getInstance(ApplicationServiceImpl.class);

    /**
     * The one worker kept across calls: startAllStacks, stopAllStacks and descPVMDeployState all
     * use this same instance, so any state it keeps is shared among them.
     */
    private final AllAppServiceProcessorImpl allAppService = new AllAppServiceProcessorImpl();

    /**
     * The request is logged at debug level and passed on unchecked, so a null request reaches the
     * processor as it is.
     */
    public StartAllStacksResponse startAllStacks(StartAllStacksRequest startAllStackRequest) {
        LOGGER.debug("Enter startAllStacks, request = {}", startAllStackRequest);
        return allAppService.startAllStacks(startAllStackRequest);
    }

    /**
     * Works like startAllStacks: a debug log, then the shared processor.
     */
    public StopAllStacksResponse stopAllStacks(StopAllStacksRequest request) {
        LOGGER.debug("Enter stopAllStacks, request = {}", request);
        return allAppService.stopAllStacks(request);
    }

    /**
     * Each call builds a new CreateAppService, so no CreateAppService instance is reused between
     * requests.
     */
    public CreateServiceInstanceResponse createServiceInstance(
            CreateServiceInstanceRequest createServiceInstanceRequest) {
        return new CreateAppService().createServiceInstance(createServiceInstanceRequest);
    }

    @Override
    public UpdateServiceInstanceResponse updateServiceInstance(UpdateServiceInstanceRequest request) {
        return new UpdateAppService().updateServiceInstance(request);
    }

    /**
     * Listing, single lookup, deployment report, topology, inspection, monitor info and custom app
     * lookup all go to DescribeAppService, with a new instance for each call.
     */
    public DescribeServiceInstanceListResponse describeServiceInstanceList(
            DescribeServiceInstanceListRequest describeServiceInstanceListRequest) {
        return new DescribeAppService().describeServiceInstanceList(describeServiceInstanceListRequest);
    }

    public DescribeServiceInstanceResponse describeServiceInstance(
            DescribeServiceInstanceRequest describeServiceInstanceRequest) {
        return new DescribeAppService().describeServiceInstance(describeServiceInstanceRequest);
    }

    public DescribeDeploymentReportResponse describeDeploymentReport(DescribeDeploymentReportRequest request) {
        return new DescribeAppService().describeDeploymentReport(request);
    }

    /**
     * Start, stop, delete and repair each have their own business class; this layer adds no check
     * of state or order between them.
     */
    public StartServiceInstanceResponse startServiceInstance(StartServiceInstanceRequest request) {
        return new StartAppService().startServiceInstance(request);
    }

    public StopServiceInstanceResponse stopServiceInstance(StopServiceInstanceRequest request) {
        return new StopAppService().stopServiceInstance(request);
    }

    public DeleteServiceInstanceResponse deleteServiceInstance(DeleteServiceInstanceRequest request) {
        return new DeleteAppService().deleteServiceInstance(request);
    }

    public RepairApplicationResponse repairServiceInstance(RepairApplicationRequest request) {
        return new RepairAppService().repairServiceInstance(request);
    }

    @Override
    public RecordAppLogResponse recordAppLog(RecordAppLogRequest request) {
        // AppLogManager's result is cast to the concrete response type; if it returns some other
        // type, the cast throws ClassCastException to the caller.
        return (RecordAppLogResponse) new AppLogManager().recordAppLog(request);
    }

    @Override
    public UpdateAppLogResponse updateAppLog(UpdateAppLogRequest request) {
        // Same cast as in recordAppLog, here for the update response.
        return (UpdateAppLogResponse) new AppLogManager().updateAppLog(request);
    }

    public DescribeApplicationTopoResourcesResponse describeApplicationTopoResourceInfo(
            DescribeApplicationTopoResourcesRequest request) {
        return new DescribeAppService().describeApplicationTopoResourceInfo(request);
    }

    public DescribeAppLogListResponse describeAppLogList(DescribeAppLogListRequest request) {
        // Cast the same way as the other log calls, to DescribeAppLogListResponse.
        return (DescribeAppLogListResponse) new AppLogManager().describeAppLogList(request);
    }

    /**
     * Name checks go to CheckAppService, and its CheckAppNameResponse is returned untouched.
     */
    public CheckAppNameResponse checkAppName(CheckAppNameRequest request) {
        return new CheckAppService().checkAppName(request);
    }
    
    @Override
    public DescribeStacksResponse describeStacks(DescribeStacksRequest request) {
        // Stack listing, topology refresh and resource usage by VDC all use
        // ApplicationServiceCore, with a new instance for each call.
        return new ApplicationServiceCore().describeStacks(request);
    }

    /**
     * Takes only the app ID rather than a request object, and passes it straight through.
     */
    public UpdateAppTopoResponse updateAppTopo(String appId) {
        return new ApplicationServiceCore().updateAppTopo(appId);
    }

    public GetStackResourceUsageByVdcIdResponse getStackResourceUsage(GetStackResourceUsageByVdcIdRequest request) {
        return new ApplicationServiceCore().getStackResourceUsage(request);
    }

    /**
     * User lookup, user deletion and application transfer share UserOperateImpl, again with one
     * instance per call.
     */
    public DescribeUserInstanceResponse getUserInstance(String userId) {
        return new UserOperateImpl().getUserInstance(userId);
    }

    public DeleteUserResponse deleteUser(DeleteUserRequest request) {
        return new UserOperateImpl().deleteUser(request);
    }

    /**
     * Takes no input and reads through the shared allAppService rather than a new worker.
     */
    public DescPVMDeployStateResp descPVMDeployState() {
        return allAppService.descPVMDeployState();
    }

    /**
     * query application inspection result based on metricID.
     * @param queryAppInspectRequest inspection query request
     * @return QueryAppInscpectResponce
     */
    public QueryAppInscpectResponce queryAppCapabilityInspectByMetricId(
            QueryAppInspectRequest queryAppInspectRequest) {
        // Maps onto DescribeAppService.getStackCapabilityInspect; the name differs from the
        // worker's, so search by the worker's name when tracing.
        return new DescribeAppService().getStackCapabilityInspect(queryAppInspectRequest);
    }

    /**
     * Current-value inspection goes to getStackCurrentInspect, the counterpart of the capability
     * query above.
     */
    public QueryAppCurrentInscpectResponce queryAppCurrentInspectByMetricId(
            QueryAppCurrentInspectRequest queryAppCurrentInspectRequest) {
        return new DescribeAppService().getStackCurrentInspect(queryAppCurrentInspectRequest);
    }

    /**
     * Reuses QueryAppInspectRequest, the request type of the capability inspection, but calls
     * getStackMonitorInfo.
     */
    public DescribeAppMonitorInfoResponse describeAppMonitorInfo(QueryAppInspectRequest request) {
        return new DescribeAppService().getStackMonitorInfo(request);
    }

    @ServiceMethodWithTransaction
    public CreateCustomizeAppResponse createCustomizeApp(CreateCustomizeAppRequest request) {
        return new CustomizeApplicationService().createCustomizeApp(request);
    }

    public UpdateCustomizeAppTopoResp updateCustomizeAppTopo(UpdateCustomizeAppTopoReq request) {
        return new CustomizeApplicationService().updateCustomizeAppTopo(request);
    }

    public DescribeCustomAppResp describeCustomApp(String appID) {
        return new DescribeAppService().describeCustomApp(appID);
    }

    public DeleteCustomizeAppResp deleteCustomizeApp(DeleteCustomizeAppReq request) {
        // Deletion goes to CustomizeApplicationService.deleteCusomizeApp.
        return new CustomizeApplicationService().deleteCusomizeApp(request);
    }
    
    @Override
    public Map<String, Integer> getAllVmIDStartOrderMap(String id) {
        // Returns DescribeAppService's map for this ID as it is.
        DescribeAppService service = new DescribeAppService();
        return service.getAllVmIDStartOrderMap(id);
    }

    /**
     * Reads straight from StackDaoImpl by stack ID, with no business class in between.
     */
    public StackInfo getStackByID(String stackID) {
        return new StackDaoImpl().selectByStackID(stackID);
    }

    /**
     * Returns the general Response type rather than a dedicated response class.
     */
    public Response transferApplication(TransferApplicationRequest request) {
        return new UserOperateImpl().transferApplication(request);
    }

    /**
     * The health-check thread calls this for each ID; an exception here is caught and logged
     * there, and only that one instance is skipped.
     */
    @Override
    public InstanceInfo getInstanceInfoByAppId(String appId) {
        return new DescribeAppService().getInstanceInfoByAppId(appId);
    }

    /**
     * Supplies the ID list that the health-check run walks through; a null or empty list makes
     * that run stop early.
     */
    @Override
    public List<String> getAllInstanceIDs() {
        return new DescribeAppService().getAllInstanceId();
    }

    public UpdateAppVMIntervalResp updateAppVMInterval(UpdateAppVMIntervalReq request) {
        LOGGER.info("updateAppVMInterval: request={}", request);
        UpdateAppVMIntervalResp resp = new UpdateAppVMIntervalResp();
        // A null request or an interval of zero or less is rejected with result 5100002 before the
        // pool is touched; for example, interval 0 returns 5100002 while interval 5 goes on.
        if (request == null || request.getInterval() <= 0) {
            LOGGER.error("updateAppVMInterval: request null or interval invalid");
            resp.setResult(5100002);
            return resp;
        }

        // A non-zero result from the pool is passed back as it is; zero is reported as 0.
        int result = StartVmInstanceAsyncPool.updateStartVmIntervalTime(request.getInterval());
        if (result != 0) {
            resp.setResult(result);
        } else {
            resp.setResult(0);
        }
        return resp;
    }

    public QueryAppVMIntervalResp queryAppVMInterval() {
        // Reads the interval from the pool on each call with no caching here, so it reflects
        // whatever the pool currently reports.
        int result = StartVmInstanceAsyncPool.getStartVmIntervalTime();
        QueryAppVMIntervalResp resp = new QueryAppVMIntervalResp();
        resp.setInterval(result);
        return resp;
    }

}
