// Stand-in for the infrastructure resource manager (another server): its VM service, working on the
// state in IrmStore. Each operation is done when the call returns; where the caller gives a task,
// the task is reported finished to the task center, and a VM creation without one gets a task of
// its own. VMs are created running, with an address from the range of this machine on each NIC.
package com.misator.extern.irm.rpool.vm.service;

import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.App;
import com.misator.extern.irm.rpool.memory.IrmStore.Vm;
import com.misator.extern.irm.rpool.memory.IrmTasks;
import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.VmTemplate;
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
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.huawei.goku.driver.virtualres.business.vm.model.Nic;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectPeriod;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryMetriName;
import com.huawei.goku.driver.virtualres.business.vm.model.VmInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.request.QueryVmInspectRequest;
import com.huawei.goku.driver.virtualres.business.vm.model.response.CommonAsynResponse;
import com.huawei.goku.driver.virtualres.business.vm.model.response.DescribeVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vm.model.response.ListVmInfoResponse;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryInscpectResponce;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryVmInspectResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.IrmResponse;
import com.huawei.goku.driver.virtualres.business.vt.model.common.ResultCodeIRMOnly;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;

/**
 * The VM service of the infrastructure resource manager, in memory.
 */
public class VMServiceImpl implements VMService
{
    private static final AppLogger LOGGER = AppLogger.getInstance(VMServiceImpl.class);

    /** VMs per page of a listing. */
    private static final int PAGE_SIZE = 100;

    private static final long DAY_MS = 24L * 3600 * 1000;

    /** The days of each period of metric samples. */
    private static final Map<QueryInspectPeriod, Integer> PERIOD_DAYS = new EnumMap<QueryInspectPeriod, Integer>(
            Map.of(QueryInspectPeriod.oneday, 1, QueryInspectPeriod.oneweek, 7, QueryInspectPeriod.onemonth, 30,
                    QueryInspectPeriod.oneyear, 365));

    public VMServiceImpl()
    {
    }

    @Override
    public IrmResponse addApp(AddAppRequest request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getId()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "application id missing");
        }
        synchronized (IrmStore.LOCK)
        {
            // Registering again (a retried creation) updates the registration.
            App app = IrmStore.APPS.get(request.getId());
            if (app == null)
            {
                app = new App();
                app.id = request.getId();
            }
            app.name = request.getName();
            app.description = request.getDescription();
            app.creator = request.getTenantID();
            app.vdcId = request.getVdcId();
            app.privilegeId = request.getPrivilegeId();
            if (request.getPortgroupList() != null)
            {
                for (CreatePortGroupRequest portGroupRequest : request.getPortgroupList())
                {
                    // Each port group names a network of the manager by its id. One the manager does
                    // not hold is left out: the engine finds it missing when it creates the
                    // application's port group.
                    if (portGroupRequest != null && portGroupRequest.getPortGroup() != null)
                    {
                        long networkId = IrmStore.networkId(portGroupRequest.getPortGroup().getId());
                        if (IrmStore.networks().containsKey(networkId))
                        {
                            IrmStore.useNetwork(networkId, app.vdcId);
                        }
                    }
                }
            }
            IrmStore.APPS.put(app.id, app);
            LOGGER.info("IRM stand-in: application {} ({}) registered", app.id, app.name);
            IrmStore.save();
        }
        return success();
    }

    @Override
    public IrmResponse removeApp(RemoveAppRequest request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getVappId()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "application id missing");
        }
        synchronized (IrmStore.LOCK)
        {
            // Removing an application that is gone already leaves nothing to do. Its VMs stay, no
            // longer registered with it.
            if (IrmStore.APPS.remove(request.getVappId()) != null)
            {
                for (Vm vm : IrmStore.VMS.values())
                {
                    if (request.getVappId().equals(vm.appId))
                    {
                        vm.appId = null;
                    }
                }
                LOGGER.info("IRM stand-in: application {} removed", request.getVappId());
            }
            IrmStore.save();
        }
        return success();
    }

    @Override
    public ModifyVappInfoResponse modifyVappInfo(ModifyVappInfoRequest request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getName()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "application name missing");
        }
        synchronized (IrmStore.LOCK)
        {
            IrmStore.app(request.getRid()).name = request.getName();
            IrmStore.save();
        }
        return new ModifyVappInfoResponse(ModifyVappInfoResponse.ResultCode.SUCCESS);
    }

    @Override
    public IrmResponse updateAppStatus(UpdateAppStatusResquest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        synchronized (IrmStore.LOCK)
        {
            App app = IrmStore.app(request.getAppId());
            app.status = request.getAppStatus();
            app.updateTime = request.getAppUpdateTime();
            IrmStore.save();
        }
        return success();
    }

    @Override
    public IrmResponse registerAppVms(RegisterAppVmsRequst request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        synchronized (IrmStore.LOCK)
        {
            // Without an application id the VMs are detached from theirs.
            String appId = isEmpty(request.getAppId()) ? null : IrmStore.app(request.getAppId()).id;
            for (Vm vm : IrmStore.vms(request.getVmIds()))
            {
                vm.appId = appId;
            }
            IrmStore.save();
        }
        return success();
    }

    @Override
    public void updateCreator(String orgUserId, String desUserId) throws ResourceOperationException
    {
        if (isEmpty(orgUserId) || isEmpty(desUserId))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "user id missing");
        }
        synchronized (IrmStore.LOCK)
        {
            for (App app : IrmStore.APPS.values())
            {
                if (orgUserId.equals(app.creator))
                {
                    app.creator = desUserId;
                }
            }
            for (Vm vm : IrmStore.VMS.values())
            {
                if (orgUserId.equals(vm.userId))
                {
                    vm.userId = desUserId;
                }
            }
            IrmStore.save();
        }
    }

    @Override
    public ListVmTemplateResponse listVmTemplates(ListVmTemplateRequest request) throws ResourceOperationException
    {
        String wanted = request == null ? null : request.getVmTemplateId();
        List<VmTemplate> found = new ArrayList<VmTemplate>();
        for (String id : IrmStore.templates())
        {
            if (isEmpty(wanted) || id.equals(wanted.trim()))
            {
                found.add(new VmTemplate(id));
            }
        }
        ListVmTemplateResponse response = new ListVmTemplateResponse();
        response.setVmTemplates(found);
        return response;
    }

    @Override
    public ApplyVmResponse applyVm(ApplyVmRequest request) throws ResourceOperationException
    {
        if (request == null || request.getVmNuber() < 1)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no number of vms given");
        }
        if (isEmpty(request.getVmTelmplateId()) || !IrmStore.templates().contains(request.getVmTelmplateId()))
        {
            throw IrmStore.error(IrmStore.OBJECT_NOT_EXIST, "vm template " + request.getVmTelmplateId()
                    + " does not exist");
        }
        VmCreateSpec spec = request.getVmCreateSpec();
        List<Vm> created = new ArrayList<Vm>();
        synchronized (IrmStore.LOCK)
        {
            if (!isEmpty(request.getAppId()))
            {
                IrmStore.app(request.getAppId());
            }
            // Every network must exist before anything is created.
            List<Long> networkIds = new ArrayList<Long>();
            List<String> nicNames = new ArrayList<String>();
            if (spec != null && spec.getNics() != null)
            {
                for (Nic nic : spec.getNics())
                {
                    networkIds.add(IrmStore.network(IrmStore.networkId(nic.getNetworkid())).id);
                    nicNames.add(nic.getName());
                }
            }
            try
            {
                for (int i = 0; i < request.getVmNuber(); i++)
                {
                    Vm vm = new Vm();
                    // A VM is counted as created as soon as it exists, so that a failure later on
                    // gives its addresses back.
                    created.add(vm);
                    long number = IrmStore.nextNumber();
                    vm.id = String.format("i-%08x", number);
                    vm.rid = Long.toString(number);
                    vm.name = vmName(request.getVmNameList(), i, request.getVmNuber(), vm.rid);
                    vm.appId = isEmpty(request.getAppId()) ? null : request.getAppId();
                    vm.userId = request.getUserId();
                    vm.tenantId = request.getTenantId();
                    vm.templateId = request.getVmTelmplateId();
                    vm.hostName = request.getVmCustomSpec() == null ? null : request.getVmCustomSpec().getHostName();
                    vm.createTime = IrmStore.now();
                    vm.status = VmStatus.running;
                    if (spec != null)
                    {
                        vm.cpu = spec.getCpu() == null ? null : spec.getCpu().getQuantity();
                        vm.memoryMB = spec.getMemory() == null ? null : spec.getMemory().getQuantityMB();
                        addDisks(vm, spec.getAddUserDisks());
                    }
                    for (int n = 0; n < networkIds.size(); n++)
                    {
                        String name = nicNames.get(n) == null ? "nic-" + n : nicNames.get(n);
                        vm.nics.add(IrmStore.newNic(name, networkIds.get(n)));
                    }
                }
            }
            catch (RuntimeException e)
            {
                for (Vm vm : created)
                {
                    IrmStore.releaseAddresses(vm);
                }
                throw e;
            }
            for (Vm vm : created)
            {
                IrmStore.VMS.put(vm.id, vm);
                LOGGER.info("IRM stand-in: vm {} ({}) created", vm.id, vm.name);
            }
            IrmStore.save();
        }
        long taskId = request.getMasterTaskId();
        if (taskId > 0)
        {
            IrmTasks.finished(taskId);
        }
        else
        {
            taskId = IrmTasks.newFinished();
        }
        Map<String, CommonAsynResponse> vmInfo = new LinkedHashMap<String, CommonAsynResponse>();
        Map<String, String> vmNames = new LinkedHashMap<String, String>();
        for (Vm vm : created)
        {
            CommonAsynResponse asynResponse = new CommonAsynResponse();
            asynResponse.setUrn("urn:sites:irm:vms:" + vm.rid);
            asynResponse.setTaskUri(Long.toString(taskId));
            vmInfo.put(vm.id, asynResponse);
            vmNames.put(vm.id, vm.name);
        }
        ApplyVmResponse response = new ApplyVmResponse();
        response.setTaskId(Long.toString(taskId));
        response.setVmInfo(vmInfo);
        response.setVmNames(vmNames);
        return response;
    }

    @Override
    public DescribeVmInfoResponse describeVmInfo(DescribeVmInfoRequest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        Map<String, VmInfo> vmInfos = new LinkedHashMap<String, VmInfo>();
        synchronized (IrmStore.LOCK)
        {
            if (request.getVmIds() != null && !request.getVmIds().isEmpty())
            {
                for (Vm vm : IrmStore.vms(request.getVmIds()))
                {
                    vmInfos.put(vm.id, IrmStore.toVmInfo(vm));
                }
            }
            else if (request.getVmRids() != null && !request.getVmRids().isEmpty())
            {
                // Asked for by rid, the VMs are keyed by rid.
                for (String rid : request.getVmRids())
                {
                    vmInfos.put(rid, IrmStore.toVmInfo(vmByRid(rid)));
                }
            }
            else
            {
                throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no vm ids given");
            }
        }
        DescribeVmInfoResponse response = new DescribeVmInfoResponse();
        response.setErrorCode(ResultCodeIRMOnly.SUCCESS);
        response.setVmInfos(vmInfos);
        return response;
    }

    @Override
    public DescribeVmStatusResponse describeVmStatus(DescribeVmStatusRequest request)
        throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        Map<String, VmStatus> statuses = new LinkedHashMap<String, VmStatus>();
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(request.getVmIds()))
            {
                statuses.put(vm.id, vm.status);
            }
        }
        DescribeVmStatusResponse response = new DescribeVmStatusResponse();
        response.setStatuses(statuses);
        return response;
    }

    @Override
    public DescribeVmStatusResponse describeVmCreateStatus(DescribeVmStatusRequest request)
        throws ResourceOperationException
    {
        // A creation is finished when applyVm returns, so the VMs are in the status they have now.
        return describeVmStatus(request);
    }

    @Override
    public ListVmInfoResponse listVmInfo(ListVmInfoRequest request) throws ResourceOperationException
    {
        List<VmInfo> all = listed(request);
        int from = Math.min(Math.max(request == null ? 0 : request.getOffset(), 0), all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        ListVmInfoResponse response = new ListVmInfoResponse();
        response.setResultCode(ResultCodeIRMOnly.SUCCESS);
        // The total is the number of VMs listed in all, as the callers page on it.
        response.setTotalPage(all.size());
        response.setVmInfoList(new ArrayList<VmInfo>(all.subList(from, to)));
        return response;
    }

    @Override
    public ListVmInfoResponse listAllVmInfoInFM(ListVmInfoRequest request) throws ResourceOperationException
    {
        List<VmInfo> all = listed(request);
        ListVmInfoResponse response = new ListVmInfoResponse();
        response.setResultCode(ResultCodeIRMOnly.SUCCESS);
        response.setTotalPage(all.size());
        response.setVmInfoList(all);
        return response;
    }

    @Override
    public IrmBatchAsynOptResponse startVm(StartVmRequest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        changeStatus(request.getVmIds(), VmStatus.running);
        return batchAnswer(request.getTaskId());
    }

    @Override
    public IrmBatchAsynOptResponse stopVm(StopVmRequest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        changeStatus(request.getVmIds(), VmStatus.stopped);
        return batchAnswer(request.getTaskId());
    }

    @Override
    public IrmBatchAsynOptResponse hibernateVm(HibernateVmRequest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(request.getVmIds()))
            {
                if (vm.status != VmStatus.running && vm.status != VmStatus.hibernated)
                {
                    throw IrmStore.error(IrmStore.INVALID_PARAMETER, "vm " + vm.id + " is " + vm.status
                            + ", only a running vm can hibernate");
                }
            }
        }
        changeStatus(request.getVmIds(), VmStatus.hibernated);
        return batchAnswer(request.getTaskId());
    }

    @Override
    public IrmResponse removeVm(RemoveVmRequest request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(request.getVmIds()))
            {
                IrmStore.VMS.remove(vm.id);
                IrmStore.releaseAddresses(vm);
                LOGGER.info("IRM stand-in: vm {} ({}) removed", vm.id, vm.name);
            }
            IrmStore.save();
        }
        List<Long> taskIds = new ArrayList<Long>();
        if (request.getTaskIds() != null)
        {
            for (Long taskId : request.getTaskIds())
            {
                if (taskId != null)
                {
                    IrmTasks.finished(taskId);
                    taskIds.add(taskId);
                }
            }
        }
        IrmResponse response = success();
        response.setTaskIdList(taskIds);
        return response;
    }

    @Override
    public IrmResponse switchVmUser(SwitchVmUserRequest request) throws ResourceOperationException
    {
        if (request == null || isEmpty(request.getDesUserId()))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "user id missing");
        }
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(request.getVmIds()))
            {
                vm.userId = request.getDesUserId();
            }
            IrmStore.save();
        }
        return success();
    }

    @Override
    public Map<String, QueryVmInspectResponse> queryVmsInspect(List<QueryVmInspectRequest> requests)
        throws ResourceOperationException
    {
        // Each VM asked for that exists answers the metrics asked for, as it uses them now.
        Map<String, QueryVmInspectResponse> result = new HashMap<String, QueryVmInspectResponse>();
        if (requests == null)
        {
            return result;
        }
        synchronized (IrmStore.LOCK)
        {
            for (QueryVmInspectRequest request : requests)
            {
                if (request != null && request.getQueryId() != null
                        && IrmStore.VMS.containsKey(request.getQueryId()))
                {
                    Vm vm = IrmStore.VMS.get(request.getQueryId());
                    Map<QueryMetriName, String> values = new HashMap<QueryMetriName, String>();
                    if (request.getQueryMetricName() != null)
                    {
                        for (QueryMetriName metric : request.getQueryMetricName())
                        {
                            values.put(metric, usage(vm, metric));
                        }
                    }
                    QueryVmInspectResponse response = new QueryVmInspectResponse();
                    response.setInspectDataInfo(values);
                    result.put(request.getQueryId(), response);
                }
            }
        }
        return result;
    }

    @Override
    public QueryInscpectResponce queryMulVmsCapaInspectById(QueryInspectRequest request)
        throws ResourceOperationException
    {
        if (request == null || request.getSingleMetricId() == null
                || (request.isQueryMode() && request.getPeriod() == null))
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no metric or no period given");
        }
        long end = System.currentTimeMillis();
        long start = end - PERIOD_DAYS.get(request.getPeriod() == null ? QueryInspectPeriod.oneday
                : request.getPeriod()) * DAY_MS;
        if (!request.isQueryMode())
        {
            // A range reaches no further than now.
            start = parseTime(request.getStartTime());
            end = Math.min(end, parseTime(request.getEndTime()));
        }
        long step = request.getInterval() > 0 ? request.getInterval() * 1000L : Math.max((end - start) / 24, 1000L);
        // The points of the range, the newest at its end, as the VM uses the metric now; none
        // before the VM was created.
        SimpleDateFormat format = IrmStore.timeFormat();
        List<String> times = new ArrayList<String>();
        for (long time = end; time >= start; time -= step)
        {
            times.add(0, format.format(new Date(time)));
        }
        Map<String, QueryInspectInfo> samples = new HashMap<String, QueryInspectInfo>();
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(request.getQueryIds()))
            {
                String value = usage(vm, request.getSingleMetricId());
                List<Map<String, String>> points = new ArrayList<Map<String, String>>();
                for (String time : times)
                {
                    if (vm.createTime == null || time.compareTo(vm.createTime) >= 0)
                    {
                        Map<String, String> point = new HashMap<String, String>();
                        point.put("time", time);
                        point.put("value", value);
                        points.add(point);
                    }
                }
                QueryInspectInfo info = new QueryInspectInfo();
                info.setMetricValue(points);
                samples.put(vm.id, info);
            }
        }
        QueryInscpectResponce response = new QueryInscpectResponce();
        response.setMultiMonitorInfo(samples);
        return response;
    }

    /**
     * What a VM uses of a metric now, from its state and size: a running VM keeps half a CPU busy
     * (in % of its CPUs) and 256 MB of memory in use (in % of its memory, 1024 MB when none is set),
     * and moves 64 KB/s each way on each disk, the system disk among them, and 16 KB/s on each NIC.
     * A VM that is not running uses nothing.
     */
    private static String usage(Vm vm, QueryMetriName metric)
    {
        double value = 0;
        if (vm.status == VmStatus.running)
        {
            switch (metric)
            {
                case cpu_usage:
                    value = 50.0 / (vm.cpu == null || vm.cpu < 1 ? 1 : vm.cpu);
                    break;
                case mem_usage:
                    value = Math.min(100.0, 25600.0 / (vm.memoryMB == null || vm.memoryMB < 1 ? 1024 : vm.memoryMB));
                    break;
                case disk_io_in:
                case disk_io_out:
                    value = 64.0 * (vm.disks.size() + 1);
                    break;
                default:
                    value = 16.0 * vm.nics.size();
                    break;
            }
        }
        return String.valueOf(Math.round(value * 100) / 100.0);
    }

    private static long parseTime(String text)
    {
        try
        {
            return IrmStore.timeFormat().parse(text == null ? "" : text).getTime();
        }
        catch (ParseException e)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "time " + text + " is not yyyy-MM-dd HH:mm:ss");
        }
    }

    private static List<VmInfo> listed(ListVmInfoRequest request)
    {
        String group = request == null ? null : request.getFilterGroup();
        String vdcId = request == null ? null : request.getVdcId();
        List<VmInfo> result = new ArrayList<VmInfo>();
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.VMS.values())
            {
                App app = vm.appId == null ? null : IrmStore.APPS.get(vm.appId);
                // The group is the name of the application the VM belongs to.
                if (!isEmpty(group) && (app == null || !group.equals(app.name)))
                {
                    continue;
                }
                if (!isEmpty(vdcId) && !vdcId.equals(vm.tenantId) && (app == null || !vdcId.equals(app.vdcId)))
                {
                    continue;
                }
                result.add(IrmStore.toVmInfo(vm));
            }
        }
        return result;
    }

    private static void changeStatus(List<String> vmIds, VmStatus status)
    {
        synchronized (IrmStore.LOCK)
        {
            for (Vm vm : IrmStore.vms(vmIds))
            {
                vm.status = status;
                LOGGER.info("IRM stand-in: vm {} is {}", vm.id, status);
            }
            IrmStore.save();
        }
    }

    private static IrmBatchAsynOptResponse batchAnswer(long taskId)
    {
        IrmTasks.finished(taskId);
        IrmBatchAsynOptResponse response = new IrmBatchAsynOptResponse();
        response.setResultCode(ResultCodeIRMOnly.SUCCESS);
        List<Long> taskIds = new ArrayList<Long>(1);
        if (taskId > 0)
        {
            taskIds.add(taskId);
        }
        response.setTaskIdList(taskIds);
        return response;
    }

    private static Vm vmByRid(String rid)
    {
        for (Vm vm : IrmStore.VMS.values())
        {
            if (vm.rid.equals(rid))
            {
                return vm;
            }
        }
        throw IrmStore.error(IrmStore.VM_NOT_EXIST, "vm with rid " + rid + " does not exist");
    }

    private static void addDisks(Vm vm, List<Disk> disks)
    {
        if (disks == null)
        {
            return;
        }
        for (Disk disk : disks)
        {
            if (disk == null)
            {
                continue;
            }
            Disk copy = new Disk();
            copy.setDiskName("disk-" + (vm.disks.size() + 1));
            copy.setQuantityGB(disk.getQuantityGB());
            copy.setAllocType(disk.getAllocType());
            copy.setIndepDisk(disk.isIndepDisk());
            vm.disks.add(copy);
        }
    }

    private static String vmName(List<String> prefixes, int index, int count, String rid)
    {
        String prefix = null;
        if (prefixes != null && !prefixes.isEmpty())
        {
            prefix = prefixes.get(Math.min(index, prefixes.size() - 1));
        }
        if (isEmpty(prefix))
        {
            return "vm-" + rid;
        }
        return count == 1 ? prefix : prefix + "-" + (index + 1);
    }

    private static IrmResponse success()
    {
        IrmResponse response = new IrmResponse();
        response.setResultCode(ResultCodeIRMOnly.SUCCESS);
        return response;
    }

    private static boolean isEmpty(String text)
    {
        return text == null || text.trim().isEmpty();
    }
}
