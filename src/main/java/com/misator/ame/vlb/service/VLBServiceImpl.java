/*
 * Answers load-balancer queries and hands off bind jobs by delegating to a describe processor, a
 * service processor and a bind-listener manager, then wraps each outcome in a response object that
 * carries a numeric result code. The describe methods share one error convention: a null request
 * returns null instead of a response, and a request that fails check() gets 5100001. A
 * StackException sets the response result to its own error code, and any other exception sets
 * 5100003. The three helpers are built once per instance and hold the only state the methods
 * share. No method depends on another having been called first.
 */
package com.misator.ame.vlb.service;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.types.ResourceStatus;
import com.misator.ame.deployment.itfc.stack.model.types.VlbOptType;
import com.misator.ame.vlb.business.impl.DescribeVlbImpl;
import com.misator.ame.vlb.business.impl.IPBindListenerManager;
import com.misator.ame.vlb.business.impl.VlbCommonImpl;
import com.misator.ame.vlb.business.impl.VlbServiceProcessor;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.model.request.DescribeVlbRequest;
import com.misator.ame.vlb.model.request.DescribeVmVlbRequest;
import com.misator.ame.vlb.model.response.DescribeAvaliableNumInVlbResponse;
import com.misator.ame.vlb.model.response.DescribeVlbResponse;
import com.misator.ame.vlb.model.response.DescribeVmVlbResponse;
import com.misator.ame.vlb.model.response.QueryVMBindingVLBResp;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

public class VLBServiceImpl implements IVLBService {

    /**
     * Instance field rather than static, so each service object and each subclass instance gets
     * its own logger lookup.
     */
    private AppLogger LOGGER = AppLogger.getInstance(VLBServiceImpl.class);
    
    private DescribeVlbImpl describeProcessor = new DescribeVlbImpl();
    
    private VlbServiceProcessor vlbProcessor = new VlbServiceProcessor();
    
    private final IPBindListenerManager bindVlbManager = new IPBindListenerManager();

    /**
     * <p>描述: describe VLB</p>
     * <p>内容: describe VLB</p>
     * @param request describe VLB请求
     * @return describe VLB的返回结果
     */
    public DescribeVlbResponse describeVlb(DescribeVlbRequest request) {
        // A null request returns null rather than a response object, so callers must check for
        // null before reading the result.
        if (request == null) {
            LOGGER.error("describeVlb error, request is null");
            return null;
        }
        
        DescribeVlbResponse response = new DescribeVlbResponse();
        
        if (!request.check()) {
            LOGGER.error("describeVlb error, request is invalid, {}", request);
            response.setResult(5100001);
            return response;
        }
        
        LOGGER.debug("Enter describeVlb, {}", request);
        List<VLBListener> vlbInfos = null;
        try {
            // The VPC ID takes precedence: when both IDs are set, only the VPC query runs. When
            // both are empty, no query runs and the response carries no listener list.
            if (!StringUtils.isEmpty(request.getVpcID())) {
                vlbInfos = describeProcessor.describeVlbByVpc(request.getVpcID(), request.getSearch());
            } else if (!StringUtils.isEmpty(request.getVdcID())) {
                vlbInfos = describeProcessor.describeVlbByVdc(request.getVdcID(), request.getSearch());
            } else {
                vlbInfos = null;
            }
        } catch (StackException e) {
            LOGGER.error("describeVlb error. {}", request);
            LOGGER.error("describeVlb error.", e);
            response.setResult(e.getErrorCode());
            return response;
        } catch (Exception e) {
            LOGGER.error("describeVlb error. {}", request);
            LOGGER.error("describeVlb error.", e);
            response.setResult(5100003);
            return response;
        }
        
        // An empty result is treated like no result, so the listener list is set on the response
        // only when at least one listener was found.
        if (vlbInfos != null && !vlbInfos.isEmpty()) {
            response.setVlbListenerList(vlbInfos);
        }
        
        LOGGER.debug("Leave describeVlb:{}", vlbInfos);
        return response;
    }

    /**
     * <p>描述: describe vm's Vlb</p>
     * <p>内容: describe vm's Vlb</p>
     * @param request describe VmVlb请求
     * @return describe VmVlb的返回结果
     */
    public DescribeVmVlbResponse describeVmVlb(DescribeVmVlbRequest request) {
        // Logging happens before the null check, so a null request is still logged on entry and
        // then returns null.
        LOGGER.debug("Enter describeVmVlb, request is :{}", request);
        
        DescribeVmVlbResponse response = new DescribeVmVlbResponse();
        
        if (request == null) {
            LOGGER.error("describeVmVlb error, request is null");
            return null;
        }
        
        if (!request.check()) {
            LOGGER.error("describeVmVlb error, request :{} is invalid.", request);
            response.setResult(5100001);
            return response;
        }
        
        // Resources that failed to create or are still being created are passed to the lookup as
        // status filters.
        List<String> filterStatus = new ArrayList<String>();
        filterStatus.add(ResourceStatus.CREATE_FAILED.toString());
        filterStatus.add(ResourceStatus.CREATE_IN_PROGRESS.toString());
        
        String vmIp = null;
        List<VLBListener> vlbListenerInfos = null;
        try {
            Map<String, List<VLBListener>> ipWithVlbListenerInfo =
                    bindVlbManager.getVlbListenerInfoByVm(request.getVmId(), request.getIp(), filterStatus);
            // A null map is turned into StackException 5100003. The catch block just below handles
            // it, so the caller gets a response with that code rather than an exception.
            if (null == ipWithVlbListenerInfo) {
                LOGGER.error("describeVmVlb error, request :{} is invalid.", request);
                throw new StackException(5100003);
            }
            vmIp = request.getIp();
            // With an IP given, only that key's list is used; if the IP is not in the map, the
            // list is null even though the result is 0.
            if (StringUtils.isNotEmpty(vmIp)) {
                vlbListenerInfos = ipWithVlbListenerInfo.get(vmIp);
            } else {
                // Without an IP, the lists for every IP are merged, and vmIp ends up as the last
                // key the map iteration returns. For example, a map with keys A and B reports one
                // of them as the response IP. An empty map gives a null IP and an empty list.
                vlbListenerInfos = new ArrayList<VLBListener>();
                for (Map.Entry<String, List<VLBListener>> map : ipWithVlbListenerInfo.entrySet()) {
                    vmIp = map.getKey();
                    vlbListenerInfos.addAll(map.getValue());
                }
            }
        } catch (StackException e) {
            LOGGER.error("describeVmVlb error. request={}", request);
            LOGGER.error("describeVmVlb error.", e);
            response.setResult(e.getErrorCode());
            return response;
        } catch (Exception e) {
            LOGGER.error("describeVmVlb error. request={}", request);
            LOGGER.error("describeVmVlb error.", e);
            response.setResult(5100003);
            return response;
        }
        
        response.setIp(vmIp);
        response.setVlbListenerList(vlbListenerInfos);
        // Result 0 is set only on this success path; the error paths above return early with their
        // own codes.
        response.setResult(0);

        LOGGER.debug("Leave describeVmVlb, response is :{}", response);
        return response;
    }

    @Override
    public void addVlbThreadPool(String vmId, List<IpBindVlbInfo> bindInfo, VlbOptType type) {
        // A StackException is logged and swallowed, so the caller gets no signal when the jobs
        // could not be queued.
        try {
            vlbProcessor.addVlbThreadPool(vmId, bindInfo, type);
        } catch (StackException e) {
            LOGGER.error("addVlbThreadPool error", e);
        }
    }

    @Override
    public List<String> getListenerStatusByVmIds(List<String> vmIds) {
        return describeProcessor.getListenerStatusByVmIds(vmIds);
    }
    
    /**
     * <p>描述: 从数据库中获取vm绑定的信息</p>
     * <p>内容: 从数据库中获取vm绑定的信息</p>
     * @param vmId 虚拟机ID
     * @return vm绑定的信息
     */
    @Override
    public Map<String, List<IpBindVlbInfo>> getIPBindInfoFromDbByVmId(String vmId) {
        // Returns the processor's map as is; this layer applies no null handling or error
        // translation.
        return vlbProcessor.getIPBindInfoFromDbByVmId(vmId);
    }
    
    /**
     * <p>描述: 根据lbId获取当前VLB中监听器数量和可以绑定的VM数量</p>
     * <p>内容: 根据lbId获取当前VLB中监听器数量和可以绑定的VM数量</p>
     * @param lbId 负载均衡器id
     * @return 监听器数量和可以绑定的VM数量
     */
    public DescribeAvaliableNumInVlbResponse getAvaliableNumInVlb(String lbId) {
        LOGGER.debug("Enter getAvaliableNumInVlb, lbId:{}", lbId);
        
        // An empty or null ID returns null. A load balancer or listener list that cannot be found
        // returns zero counts instead.
        if (StringUtils.isEmpty(lbId)) {
            LOGGER.error("getAvaliableNumInVlb error, lbId is null or empty.");
            return null;
        }
        
        LBInfo lbInfo = describeProcessor.getVlbById(lbId);
        if (lbInfo == null) {
            LOGGER.error("getAvaliableNumInVlb error, lbInfo is null.");
            return new DescribeAvaliableNumInVlbResponse(0, 0);
        }
        
        List<ListenerInfo> listeners = lbInfo.getListeners();
        if (listeners == null) {
            LOGGER.error("getAvaliableNumInVlb error, ListenerInfo is null.");
            return new DescribeAvaliableNumInVlbResponse(0, 0);
        }
        
        DescribeAvaliableNumInVlbResponse response = new DescribeAvaliableNumInVlbResponse();
        // The listener count is the size of the load balancer's listener list, so three listeners
        // give listenerNum 3. The bindable VM count is computed separately from the same LBInfo.
        response.setListenerNum(listeners.size());
        response.setAvaliableBindVmNum(new VlbCommonImpl().getAvaliableBindNum(lbInfo));
        
        LOGGER.debug("Leave getAvaliableNumInVlb, response:{}", response);
        
        return response;
    }
    
    /**
     * <p>描述: 判断虚拟机是否绑定了负载均衡器</p>
     * <p>内容: 判断虚拟机是否绑定了负载均衡器</p>
     * @param vmId 虚拟机ID
     * @return 是否绑定的查询结果
     */
    public QueryVMBindingVLBResp isVMBindingVLB(String vmId) {
        QueryVMBindingVLBResp response = new QueryVMBindingVLBResp();
        
        // Only StackException is caught. On that path the response carries its error code and the
        // binding flag is never set, while any other exception reaches the caller.
        try {
            boolean binding = bindVlbManager.isVMBindingVLB(vmId);
            response.setBinding(binding);
            LOGGER.info("isVMBindingVLB: response={}", response);
            return response;
        } catch (StackException e) {
            LOGGER.error("isVMBindingVLB: vmId={}", vmId);
            LOGGER.error("isVMBindingVLB: StackException e", e);
            response.setResult(e.getErrorCode());
            return response;
        }
    }
}
