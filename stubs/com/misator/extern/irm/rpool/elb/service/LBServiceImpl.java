// Stand-in for the infrastructure resource manager (another server): its load balancer service,
// working on the state in IrmStore. The load balancers and their listeners are the ones the manager
// holds (the setting irm.loadbalancers); a load balancer is in the VPC of the network it serves. A VM
// bound to a listener is listed there until it is unbound; each binding and unbinding answers with
// a task that the task center has as finished.
package com.misator.extern.irm.rpool.elb.service;

import com.misator.extern.irm.rpool.elb.model.request.QueryLBListOnConditionReq;
import com.misator.extern.irm.rpool.elb.model.request.QueryLBListRequest;
import com.misator.extern.irm.rpool.elb.model.request.QueryListenerReq;
import com.misator.extern.irm.rpool.elb.model.response.AddVM2LBResp;
import com.misator.extern.irm.rpool.elb.model.response.DeleteVMfromLBResp;
import com.misator.extern.irm.rpool.elb.model.response.QueryLBListResponse;
import com.misator.extern.irm.rpool.elb.model.response.QueryListenerResp;
import com.misator.extern.irm.rpool.memory.IrmStore;
import com.misator.extern.irm.rpool.memory.IrmStore.Listener;
import com.misator.extern.irm.rpool.memory.IrmStore.LoadBalancer;
import com.misator.extern.irm.rpool.memory.IrmStore.Network;
import com.misator.extern.irm.rpool.memory.IrmStore.Vm;
import com.misator.extern.irm.rpool.memory.IrmTasks;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.SlbVmInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.request.AddVM2LBReq;
import com.huawei.goku.driver.virtualres.business.elb.model.request.DeleteVMfromLBReq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.wcc.framework.log.AppLogger;

/**
 * The load balancer service of the infrastructure resource manager, in memory.
 */
public class LBServiceImpl implements ILBService
{
    private static final AppLogger LOGGER = AppLogger.getInstance(LBServiceImpl.class);

    /** The state of a load balancer or listener that can be worked on. */
    private static final String READY = "READY";

    /** The recorded state of a listener whose last change went through. */
    private static final String SUCCESS = "SUCCESS";

    public LBServiceImpl()
    {
    }

    @Override
    public QueryLBListResponse queryLB(QueryLBListRequest request) throws ResourceOperationException
    {
        if (request == null || request.getVsaLbIDs() == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no load balancer ids given");
        }
        List<LBInfo> found = new ArrayList<LBInfo>();
        synchronized (IrmStore.LOCK)
        {
            for (String lbId : request.getVsaLbIDs())
            {
                LoadBalancer lb = lbId == null ? null : IrmStore.loadBalancers().get(lbId);
                if (lb != null)
                {
                    found.add(toLbInfo(lb));
                }
            }
        }
        QueryLBListResponse response = new QueryLBListResponse();
        response.setLbInfos(found);
        return response;
    }

    @Override
    public QueryLBListResponse queryLBOnCondition(QueryLBListOnConditionReq request)
        throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        List<LBInfo> inVpc = new ArrayList<LBInfo>();
        synchronized (IrmStore.LOCK)
        {
            if (!IrmStore.VPCS.containsKey(request.getVpcId()))
            {
                throw IrmStore.error(IrmStore.VPC_NOT_EXIST, "VPC " + request.getVpcId() + " does not exist");
            }
            String search = request.getLbNameSearch();
            for (LoadBalancer lb : IrmStore.loadBalancers().values())
            {
                Network network = IrmStore.networks().get(lb.networkId);
                if (network == null || network.vpcId != request.getVpcId())
                {
                    continue;
                }
                if (search != null && !search.isEmpty() && (lb.name == null || !lb.name.contains(search)))
                {
                    continue;
                }
                inVpc.add(toLbInfo(lb));
            }
        }
        int from = Math.min(Math.max(request.getOffset(), 0), inVpc.size());
        int to = request.getLimit() > 0 ? Math.min(from + request.getLimit(), inVpc.size()) : inVpc.size();
        QueryLBListResponse response = new QueryLBListResponse();
        response.setLbInfos(new ArrayList<LBInfo>(inVpc.subList(from, to)));
        return response;
    }

    @Override
    public QueryListenerResp queryListener(QueryListenerReq request) throws ResourceOperationException
    {
        if (request == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "request missing");
        }
        QueryListenerResp response = new QueryListenerResp();
        synchronized (IrmStore.LOCK)
        {
            Listener listener = listener(loadBalancer(request.getLbID()), request.getListenerID());
            response.setListenerID(listener.id);
            response.setListenerProtocol(listener.protocol);
            response.setBackPort(listener.backPort);
            response.setStatus(READY);
            response.setStatusIdDB(SUCCESS);
        }
        return response;
    }

    @Override
    public AddVM2LBResp addVM2LB(AddVM2LBReq request) throws ResourceOperationException
    {
        if (request == null || request.getListeners() == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no listeners given");
        }
        synchronized (IrmStore.LOCK)
        {
            LoadBalancer lb = loadBalancer(request.getLbID());
            // Everything is checked before anything is bound.
            for (ListenerInfo given : request.getListeners())
            {
                listener(lb, given.getId());
                for (BindingVM binding : bindings(given))
                {
                    checkVmExists(binding.getVmInstanceId());
                }
            }
            for (ListenerInfo given : request.getListeners())
            {
                Listener listener = listener(lb, given.getId());
                for (BindingVM binding : bindings(given))
                {
                    removeBinding(listener, binding);
                    BindingVM stored = IrmStore.copy(binding);
                    stored.setLbID(lb.id);
                    stored.setListenerID(listener.id);
                    listener.bindings.add(stored);
                    LOGGER.info("IRM stand-in: vm {} ({}:{}) bound to listener {} of {}", binding.getVmInstanceId(),
                            binding.getVmIP(), binding.getServicePort(), listener.id, lb.id);
                }
            }
            IrmStore.save();
        }
        AddVM2LBResp response = new AddVM2LBResp();
        response.setTaskID(Long.toString(IrmTasks.newFinished()));
        return response;
    }

    @Override
    public DeleteVMfromLBResp deleteVMfromLB(DeleteVMfromLBReq request) throws ResourceOperationException
    {
        if (request == null || request.getListeners() == null)
        {
            throw IrmStore.error(IrmStore.INVALID_PARAMETER, "no listeners given");
        }
        synchronized (IrmStore.LOCK)
        {
            LoadBalancer lb = loadBalancer(request.getLbID());
            for (ListenerInfo given : request.getListeners())
            {
                Listener listener = listener(lb, given.getId());
                for (BindingVM binding : bindings(given))
                {
                    if (!bound(listener, binding))
                    {
                        throw IrmStore.error(IrmStore.VM_NOT_BOUND, "vm " + binding.getVmInstanceId()
                                + " is not bound to listener " + listener.id);
                    }
                }
            }
            for (ListenerInfo given : request.getListeners())
            {
                Listener listener = listener(lb, given.getId());
                for (BindingVM binding : bindings(given))
                {
                    removeBinding(listener, binding);
                    LOGGER.info("IRM stand-in: vm {} unbound from listener {} of {}", binding.getVmInstanceId(),
                            listener.id, lb.id);
                }
            }
            IrmStore.save();
        }
        DeleteVMfromLBResp response = new DeleteVMfromLBResp();
        response.setTaskID(Long.toString(IrmTasks.newFinished()));
        return response;
    }

    private static LoadBalancer loadBalancer(String lbId)
    {
        LoadBalancer lb = lbId == null ? null : IrmStore.loadBalancers().get(lbId);
        if (lb == null)
        {
            throw IrmStore.error(IrmStore.LB_NOT_EXIST, "load balancer " + lbId + " does not exist");
        }
        return lb;
    }

    /**
     * The VM of a binding is named by its id or by its rid.
     */
    private static void checkVmExists(String vmId)
    {
        for (Vm vm : IrmStore.VMS.values())
        {
            if (vm.id.equals(vmId) || vm.rid.equals(vmId))
            {
                return;
            }
        }
        throw IrmStore.error(IrmStore.VM_NOT_EXIST, "vm " + vmId + " does not exist");
    }

    private static Listener listener(LoadBalancer lb, String listenerId)
    {
        Listener listener = listenerId == null ? null : lb.listeners.get(listenerId);
        if (listener == null)
        {
            throw IrmStore.error(IrmStore.LB_NOT_EXIST, "listener " + listenerId + " of load balancer " + lb.id
                    + " does not exist");
        }
        return listener;
    }

    private static List<BindingVM> bindings(ListenerInfo given)
    {
        List<BindingVM> result = new ArrayList<BindingVM>();
        if (given.getBindingVM() != null)
        {
            for (BindingVM binding : given.getBindingVM())
            {
                if (binding != null)
                {
                    result.add(binding);
                }
            }
        }
        return result;
    }

    /**
     * A binding is the VM with its address and port; a binding given without an address names all
     * of that VM's bindings.
     */
    private static boolean sameBinding(BindingVM stored, BindingVM given)
    {
        if (stored.getVmInstanceId() == null || !stored.getVmInstanceId().equals(given.getVmInstanceId()))
        {
            return false;
        }
        if (given.getVmIP() == null)
        {
            return true;
        }
        return given.getVmIP().equals(stored.getVmIP()) && given.getServicePort() == stored.getServicePort();
    }

    private static boolean bound(Listener listener, BindingVM given)
    {
        for (BindingVM stored : listener.bindings)
        {
            if (sameBinding(stored, given))
            {
                return true;
            }
        }
        return false;
    }

    private static void removeBinding(Listener listener, BindingVM given)
    {
        Iterator<BindingVM> it = listener.bindings.iterator();
        while (it.hasNext())
        {
            if (sameBinding(it.next(), given))
            {
                it.remove();
            }
        }
    }

    private static LBInfo toLbInfo(LoadBalancer lb)
    {
        LBInfo info = new LBInfo();
        info.setLbID(lb.id);
        info.setLbName(lb.name);
        info.setStatus(READY);
        SlbVmInfo slbVmInfo = new SlbVmInfo();
        slbVmInfo.setExtIP(lb.address);
        slbVmInfo.setExtNetworkID(Long.toString(lb.networkId));
        slbVmInfo.setIntNetworkID(Long.toString(lb.networkId));
        info.setSlbVmInfo(slbVmInfo);
        List<ListenerInfo> listeners = new ArrayList<ListenerInfo>();
        for (Listener listener : lb.listeners.values())
        {
            ListenerInfo listenerInfo = new ListenerInfo();
            listenerInfo.setId(listener.id);
            listenerInfo.setLbID(lb.id);
            listenerInfo.setProtocol(listener.protocol);
            listenerInfo.setPort(listener.port);
            listenerInfo.setBackPort(listener.backPort);
            listenerInfo.setStatus(READY);
            listenerInfo.setStatusInDB(SUCCESS);
            List<BindingVM> bindings = new ArrayList<BindingVM>();
            for (BindingVM binding : listener.bindings)
            {
                bindings.add(IrmStore.copy(binding));
            }
            listenerInfo.setBindingVM(bindings);
            listeners.add(listenerInfo);
        }
        info.setListeners(listeners);
        return info;
    }
}
