/*
 * Looks up load balancers and their listeners through the remote VLB service and trims them to
 * what callers may use. describeVlbByVdc asks the network VPC service for the data center's VPCs,
 * then calls describeVlbByVpc once per VPC and merges the results. describeVlbByVpc runs one
 * conditional query, keeps only READY or DISABLED load balancers, drops listeners in failed or
 * in-progress states, narrows listeners by the search port and protocol, and hands the rest to
 * convertLBInfo. getVlbById and getListenerById fetch single objects by identifier. Remote
 * failures that are caught are logged and returned as null rather than thrown.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.model.VlbSearchModel;
import com.misator.extern.irm.rpool.elb.model.request.QueryLBListOnConditionReq;
import com.misator.extern.irm.rpool.elb.model.request.QueryLBListRequest;
import com.misator.extern.irm.rpool.elb.model.request.QueryListenerReq;
import com.misator.extern.irm.rpool.elb.model.response.QueryLBListResponse;
import com.misator.extern.irm.rpool.elb.model.response.QueryListenerResp;
import com.misator.extern.irm.rpool.vpc.model.VPC;
import com.misator.extern.irm.rpool.vpc.model.request.QueryVPCRequest;
import com.misator.extern.irm.rpool.vpc.model.response.QueryVPCResponse;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * <p>
 * 功能描述：获取vlb服务
 * </p>
 */
public class DescribeVlbImpl extends VlbCommonImpl {
    private AppLogger LOGGER = AppLogger.getInstance(DescribeVlbImpl.class);

    /**
     *
     * Description: 获取某个vpc下符合VLB状态的监听器
     * @param vpcID 
     */
    public List<VLBListener> describeVlbByVpc(String vpcID, VlbSearchModel vlbSearchModel) throws StackException {
        LOGGER.debug("Enter describeVlbByVpc, vpcID:{}", vpcID);
        QueryLBListOnConditionReq queryRequest = new QueryLBListOnConditionReq();
        // The search model is optional; only its load balancer name is sent to the service, while
        // port and protocol are applied locally in getListenerBySearch.
        if(null != vlbSearchModel) {
        	queryRequest.setLbNameSearch(vlbSearchModel.getLbName());
		}
        // 检查并获取vpcId
        queryRequest.setVpcId(StringHelper.parseLongFromString(vpcID, -1L));
        // 设置查询条件
        queryRequest.setLimit(1000);
        // With offset 0 and limit 1000, only the first page of at most 1000 load balancers per VPC
        // is requested; any beyond that are not read.
        queryRequest.setOffset(0);
        QueryLBListResponse queryResponse = null;
        // Both catch blocks return null, so a caller sees a failed remote call the same way as a
        // null response.
        try {
            queryResponse = RemoteInstFactory.getVlbService().queryLBOnCondition(queryRequest);
        } catch (ResourceOperationException e) {
            LOGGER.error("call ILBService.queryLBOnCondition error. {}", queryRequest);
            LOGGER.error("call ILBService.queryLBOnCondition error.", e);
            return null;
        } catch (Exception e) {
            LOGGER.error("call ILBService.queryLBOnCondition error. {}", queryRequest);
            LOGGER.error("call ILBService.queryLBOnCondition error.", e);
            return null;
        }
        if(null == queryResponse){
            LOGGER.error("call ILBService.queryLBOnCondition error, response is null. {}", queryRequest);
            return null;
        }
        LOGGER.info("describeVlbByVpc, queryLBOnCondition:{}", queryResponse);
        // Filtering removes listeners through the lists returned by getListeners on the response's
        // LBInfo objects.
        List<LBInfo> availableLBInfos = filterLBInfo(queryResponse.getLbInfos(), vlbSearchModel);
        List<VLBListener> vlbInfo = convertLBInfo(availableLBInfos);
        LOGGER.debug("Leave describeVlbByVpc:{}", vlbInfo);
        return vlbInfo;
    }


    /**
     * <p>
     * 功能描述：过滤负载均衡实例
     * </p>
     *   
     * @param lbInfos
     * @return List<LBInfo>
     */
    private List<LBInfo> filterLBInfo(List<LBInfo> lbInfos, VlbSearchModel vlbSearchModel) {
        LOGGER.debug("filterLBInfo() start");
        // Returns null, not an empty list, when there is nothing to filter, and that null is what
        // describeVlbByVpc then passes to convertLBInfo.
        if (null == lbInfos || lbInfos.isEmpty()) {
            LOGGER.info("filterLBInfo(),lbInfos is null or empty");
            return null;
        }
        List<LBInfo> availableLBInfos = new ArrayList<LBInfo>();
        List<ListenerInfo> listenerInfos = null;
        // 保留READY或DISABLED状态的实例，并去除异常状态的监听器
        for (LBInfo lbInfo : lbInfos) {
            if (null == lbInfo) {
                continue;
            }
            listenerInfos = lbInfo.getListeners();
            // A load balancer in any status other than READY or DISABLED is skipped whole, e.g.
            // one in "ERROR" contributes no listeners at all.
            if ((!"READY".equals(lbInfo.getStatus()))
                    && (!"DISABLED"
                    .equals(lbInfo.getStatus()))) {
                continue;
            }
            // A READY or DISABLED load balancer with no listeners is also dropped.
            if ((null == listenerInfos) || listenerInfos.isEmpty()) {
                continue;
            }
            // Removal goes through the iterator so the list can shrink while it is being walked.
            Iterator<ListenerInfo> iterator = listenerInfos.iterator();
            while (iterator.hasNext()) {
                ListenerInfo listener = iterator.next();
                // Null listeners are left in place; only non-null ones in CREATE_FAILED,
                // PROCESSING, DELETE_FAILED or ERROR are removed.
                if (null != listener) {
                    String listenerStatus = listener.getStatusInDB();
                    if ("CREATE_FAILED"
                            .equals(listenerStatus)
                            || "PROCESSING"
                            .equals(listenerStatus)
                            || "DELETE_FAILED"
                            .equals(listenerStatus)
                            || "ERROR"
                            .equals(listenerStatus)) {
                        iterator.remove();
                    }
                }
            }
            // A load balancer whose listeners were all removed is still added, with an empty
            // listener list.
            availableLBInfos.add(lbInfo);
        }
        
        availableLBInfos = getListenerBySearch(availableLBInfos,vlbSearchModel);
        LOGGER.debug("filterLBInfo() end");
        return availableLBInfos;
    }
    
    /**
     * Keeps only listeners matching the search port, protocol, or both, removing the rest from
     * each load balancer's list; load balancers themselves are never removed here.
     */
    private List<LBInfo> getListenerBySearch(List<LBInfo> availableLBInfos,VlbSearchModel vlbSearchModel) {
        LOGGER.debug("getListenerBySearch() start,availableLBInfos = {}", availableLBInfos);
        if ((null == availableLBInfos) || availableLBInfos.isEmpty()) {
            LOGGER.info("getListenerBySearch(), availableLBInfos is null or empty");
            return null;
        }
        // With no model, or with both port and protocol empty, there is nothing to match and the
        // input list is returned as it is.
        if ((null == vlbSearchModel)
                || (StringUtils.isEmpty(vlbSearchModel.getPort())
                && StringUtils.isEmpty(vlbSearchModel.getProtocol()))){
            LOGGER.info("vlbSearchModel is null");
            return availableLBInfos;
        }
        Iterator<ListenerInfo> itr = null;
        List<ListenerInfo> listenerList = null;
        ListenerInfo listener = null;
        for (LBInfo aLbInfo : availableLBInfos) {
            if (aLbInfo == null) {
                continue;
            }
            listenerList = aLbInfo.getListeners();
            if (null == listenerList || listenerList.isEmpty()) {
                continue;
            }
            itr = listenerList.iterator();
            while (itr.hasNext()) {
                listener = itr.next();
                if (listener == null) {
                    continue;
                }
                // 去除不符合条件的监听器
                if (StringUtils.isEmpty(vlbSearchModel.getPort())) {
                    // The protocol match is an exact, case-sensitive String.equals.
                    if (!vlbSearchModel.getProtocol().equals(
                            listener.getProtocol())) {
                        itr.remove();
                    }
                    continue;
                }
                if (StringUtils.isEmpty(vlbSearchModel.getProtocol())) {
                    // The port is compared as text against the listener's back port, not its front
                    // port.
                    if (!vlbSearchModel.getPort().equals(
                            String.valueOf(listener.getBackPort()))) {
                        itr.remove();
                    }
                    continue;
                }
                // Both must match: a listener on the right back port with a different protocol is
                // removed.
                if (!vlbSearchModel.getPort().equals(
                        String.valueOf(listener.getBackPort()))
                        || !vlbSearchModel.getProtocol().equals(
                        listener.getProtocol())) {
                    itr.remove();
                }
            }
        }
        // Load balancers left with empty listener lists stay in the returned list.
        LOGGER.debug("getListenerBySearch end,availableLBInfos={}",availableLBInfos);
        return availableLBInfos;
    }

    /**
     * 获取某个数据中心下的负载均衡实例信息
     * 
     * 获取某个数据中心下负载均衡实例信息，具体步骤如下：
     * 
     * 1. 查询数据中心下的vpc信息 2. 依据vpc信息查询接口ELB->queryLBOnCondition方法
     * 3. 过滤ELB实例的listener信息
     * 
     * @return List<VLBListener>
     */
    public List<VLBListener> describeVlbByVdc(String vdcID, VlbSearchModel vlbSearchModel) throws StackException {
        // 检查输入参数
        if (StringUtils.isEmpty(vdcID)) {
            // An empty vdcID yields null, the same signal as a failed VPC lookup.
            LOGGER.error("describeVlbByVdc error, vdcID is null");
            return null;
        }
        LOGGER.debug("Enter describeVlbByVdc, vdcID:{}", vdcID);
        // 获取数据中心下VPC
        List<VPC> vpcList = getVpcByVdc(vdcID);
        // Null means the VPC lookup failed and is passed on as null; an empty list means the data
        // center has no VPCs and yields an empty result.
        if (vpcList == null) {
            LOGGER.error("describeVlbByVdc error, return vpc is null, vdcID:{}", vdcID);
            return null;
        } else if (vpcList.isEmpty()) {
            LOGGER.error("describeVlbByVdc failed, return vpc is empty, vdcID:{}", vdcID);
            return new ArrayList<VLBListener>();
        }

        // 依据vpc信息查询接口ELB->queryLBOnCondition方法
        List<VLBListener> retVlb = new ArrayList<VLBListener>();
        List<VLBListener> tempVlb = null;
        // A VPC whose query fails returns null and is skipped, so the merged list can be partial
        // with no sign of the failure.
        for (VPC vpc : vpcList) {
            if (vpc == null) {
                LOGGER.warn("skipp describeVlbByVpc, vpc is null");
                continue;
            }
            // The numeric VPC id is turned back into a string because describeVlbByVpc takes its
            // id as text and parses it itself.
            tempVlb = describeVlbByVpc(String.valueOf(vpc.getVpcId()), vlbSearchModel);
            if (tempVlb != null && !tempVlb.isEmpty()) {
                retVlb.addAll(tempVlb);
            }
        }

        LOGGER.debug("Leave describeVlbByVdc. {}", retVlb);
        return retVlb;
    }

    /**
     * Description: 获取数据中心下的VPC信息
     */
    private List<VPC> getVpcByVdc(String vdcId) {
        LOGGER.error("getVpcByVdc: vdcId={}", vdcId);
        QueryVPCResponse vpcQueryResp = null;
        if (StringUtils.isEmpty(vdcId)) {
            LOGGER.error("getVpcByVdc: vdcId null or empty");
            return null;
        }

        long vdcIdLong = 0;
        try {
            // A non-numeric id gives null, just like a failed query.
            vdcIdLong = Long.parseLong(vdcId);
        } catch (NumberFormatException e) {
            LOGGER.error("getVpcByVdc: vdcId invalid. vdcId={}", vdcId);
            return null;
        }

        QueryVPCRequest vpcQueryReq = new QueryVPCRequest();
        vpcQueryReq.setVdcId(vdcIdLong);
        try {
            // Any exception from the VPC service is caught and reported as null.
            vpcQueryResp = RemoteInstFactory.getNetworkVpcService()
                    .queryVPC(vpcQueryReq);
        } catch (Exception e) {
            LOGGER.error("getVpcByVdc: query error. vdcId={}", vdcId);
            LOGGER.error("getVpcByVdc: Exception e", e);
            return null;
        }

        if (vpcQueryResp == null) {
            LOGGER.error("getVpcByVdc: queryVPC return null response. vdcId={}", vdcId);
            return null;
        }

        // The VPC list from the response may itself be null, which describeVlbByVdc treats as a
        // failure.
        return vpcQueryResp.getVpcList();
    }

    /**
     * Only ResourceOperationException from queryLB is caught here; any other exception reaches the
     * caller.
     */
    public LBInfo getVlbById(String lbId) {
        // check the lbId
        if (StringUtils.isEmpty(lbId)) {
            LOGGER.error("getVlbById error, lbId is null or Empty.");
            return null;
        }
        LOGGER.debug("Enter getVlbById, lbId:{}", lbId);

        QueryLBListRequest request = new QueryLBListRequest();
        List<String> vlbList = new ArrayList<String>();
        vlbList.add(lbId);
        // The request carries a list holding just this one id.
        request.setVsaLbIDs(vlbList);

        QueryLBListResponse response = null;
        try {
            response = RemoteInstFactory.getVlbService().queryLB(request);
        } catch (ResourceOperationException e) {
            LOGGER.error("getVlbById error, call ILBService.queryLB() error");
            return null;
        }

        if (response == null) {
            LOGGER.error("call ILBService.ueryListener error, return null.");
            return null;
        }

        List<LBInfo> lbs = response.getLbInfos();
        if (lbs != null && !lbs.isEmpty()) {
            LOGGER.debug("Leave getVlbById :{}", lbs);
            // Only the first load balancer in the response is returned, even if the service sends
            // back more.
            return lbs.get(0);
        }

        LOGGER.error("getVlbById failedm response lbList is null.");
        return null;
    }


    /**
     * Only listenerId is checked; lbId is passed to the service as given, even if empty.
     */
    public VLBListener getListenerById(String lbId, String listenerId) {
        if (StringUtils.isEmpty(listenerId)) {
            LOGGER.error("getListenerById error, listenerId is invalid.");
            return null;
        }
        QueryListenerResp response = null;

        QueryListenerReq request = new QueryListenerReq();
        request.setLbID(lbId);
        request.setListenerID(listenerId);

        try {
            response = RemoteInstFactory.getVlbService().queryListener(request);
        } catch (ResourceOperationException e) {
            LOGGER.error("getListenerById error, lbId:{}, listenerId:{}", new Object[]{lbId, listenerId});
            LOGGER.error("getListenerById error, call ILBService.queryListener error.", e);
            return null;
        }

        if (response == null) {
            LOGGER.error("getListenerById error, call ILBService.queryListener return null response");
            return null;
        }

        // The result is built from the response plus the caller's lbId, and its port is the back
        // port, the same field getListenerBySearch matches against.
        VLBListener listener = new VLBListener();
        listener.setLbId(lbId);
        listener.setId(response.getListenerID());
        listener.setProtocol(response.getListenerProtocol());
        listener.setPort(response.getBackPort());
        return listener;
    }


    /**
     *
     * Description: 根据vm ID获取监听器状态数据
     *
     * @param vmIds
     * @return
     */
    public List<String> getListenerStatusByVmIds(List<String> vmIds) {
        // Delegates to ipBindAccessor, which this class gets from VlbCommonImpl.
        return ipBindAccessor.getListenerStatusByVmIds(vmIds);
    }
}
