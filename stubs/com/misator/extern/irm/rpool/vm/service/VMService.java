// Stand-in for the infrastructure resource manager (another server): its VM service, which creates,
// describes, lists, starts, stops, hibernates and removes VMs, lists VM templates, answers metric
// queries, and keeps the applications (vApps) the VMs belong to.
package com.misator.extern.irm.rpool.vm.service;

import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmInfoRequest;
import com.misator.extern.irm.rpool.vm.model.request.DescribeVmStatusRequest;
import com.misator.extern.irm.rpool.vm.model.request.HibernateVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.ListVmInfoRequest;
import com.misator.extern.irm.rpool.vm.model.request.ListVmTemplateRequest;
import com.misator.extern.irm.rpool.vm.model.request.ModifyVappInfoRequest;
import com.misator.extern.irm.rpool.vm.model.request.QueryInspectRequest;
import com.misator.extern.irm.rpool.vm.model.request.RegisterAppVmsRequst;
import com.misator.extern.irm.rpool.vm.model.request.RemoveAppRequest;
import com.misator.extern.irm.rpool.vm.model.request.RemoveVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StartVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StopVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.SwitchVmUserRequest;
import com.misator.extern.irm.rpool.vm.model.request.UpdateAppStatusResquest;
import com.misator.extern.irm.rpool.vm.model.response.ApplyVmResponse;
import com.misator.extern.irm.rpool.vm.model.response.DescribeVmStatusResponse;
import com.misator.extern.irm.rpool.vm.model.response.ListVmTemplateResponse;
import com.misator.extern.irm.rpool.vm.model.response.ModifyVappInfoResponse;
import com.misator.extern.irm.rpool.vt.model.common.IrmBatchAsynOptResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.vm.model.request.QueryVmInspectRequest;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryInscpectResponce;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryVmInspectResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;

import java.util.List;
import java.util.Map;

/**
 * The VM service of the infrastructure resource manager.
 */
public interface VMService
{
    IrmResponse addApp(AddAppRequest request) throws ResourceOperationException;

    IrmResponse removeApp(RemoveAppRequest request) throws ResourceOperationException;

    ModifyVappInfoResponse modifyVappInfo(ModifyVappInfoRequest request) throws ResourceOperationException;

    IrmResponse updateAppStatus(UpdateAppStatusResquest request) throws ResourceOperationException;

    IrmResponse registerAppVms(RegisterAppVmsRequst request) throws ResourceOperationException;

    void updateCreator(String orgUserId, String desUserId) throws ResourceOperationException;

    ListVmTemplateResponse listVmTemplates(ListVmTemplateRequest request) throws ResourceOperationException;

    ApplyVmResponse applyVm(ApplyVmRequest request) throws ResourceOperationException;

    DescribeVmInfoResponse describeVmInfo(DescribeVmInfoRequest request) throws ResourceOperationException;

    DescribeVmStatusResponse describeVmStatus(DescribeVmStatusRequest request) throws ResourceOperationException;

    DescribeVmStatusResponse describeVmCreateStatus(DescribeVmStatusRequest request)
        throws ResourceOperationException;

    ListVmInfoResponse listVmInfo(ListVmInfoRequest request) throws ResourceOperationException;

    ListVmInfoResponse listAllVmInfoInFM(ListVmInfoRequest request) throws ResourceOperationException;

    IrmBatchAsynOptResponse startVm(StartVmRequest request) throws ResourceOperationException;

    IrmBatchAsynOptResponse stopVm(StopVmRequest request) throws ResourceOperationException;

    IrmBatchAsynOptResponse hibernateVm(HibernateVmRequest request) throws ResourceOperationException;

    IrmResponse removeVm(RemoveVmRequest request) throws ResourceOperationException;

    IrmResponse switchVmUser(SwitchVmUserRequest request) throws ResourceOperationException;

    Map<String, QueryVmInspectResponse> queryVmsInspect(List<QueryVmInspectRequest> requests)
        throws ResourceOperationException;

    QueryInscpectResponce queryMulVmsCapaInspectById(QueryInspectRequest request) throws ResourceOperationException;
}
