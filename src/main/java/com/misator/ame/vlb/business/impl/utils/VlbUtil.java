/*
 * Helpers for the load balancer bind and unbind flow. addObject and getAvaliableObject keep a
 * per-listener queue under one shared lock: a map from listener id to VM list, plus a list of
 * listener ids. In that queue a listener is registered once, and its list is later handed out and
 * removed in one step. waitVlbStatus polls the remote listener query at a configured interval
 * until both the remote status and the database status flag allow operation. It returns 0 on
 * success, 1 on time-out or interrupt, or an error code. The remaining methods convert BindingVM
 * and IpBindVlbInfo lists to IPBindInfoBean records, pick the first non-empty load balancer id or
 * name, and say which unbind error codes count as success.
 */
package com.misator.ame.vlb.business.impl.utils;

import com.misator.ame.common.util.ErrorCodeConvert;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.extern.irm.rpool.elb.model.request.QueryListenerReq;
import com.misator.extern.irm.rpool.elb.model.response.QueryListenerResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;
import com.huawei.goku.driver.virtualres.business.elb.model.BindingVM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

public class VlbUtil
{
    
    private static AppLogger LOGGER = AppLogger.getInstance(VlbUtil.class);
    
    /**
     * Both addObject and getAvaliableObject synchronize on this one object for every map they are
     * given, so bind and unbind queues share a single lock.
     */
    private static String synFlag = "1";
    
    /**
     * Returns true when listenerId is newly registered, and false when the input is invalid or the
     * VMs were appended to an existing entry. On first registration the caller's vms list itself
     * becomes the stored value, so it must be modifiable, because later calls addAll into it.
     */
    public static boolean addObject(String listenerId, Map<String, List<BindingVM>> targetMap,
            List<String> listenerIdList, List<BindingVM> vms)
    {
        if(StringUtils.isEmpty(listenerId) || targetMap == null || vms == null || vms.isEmpty())
        {
            LOGGER.error("addObject error, input parameter is invalid.");
            return false;
        }
        
        LOGGER.debug("Enter addObject, listenerId:{}, vms:{}", new Object[] {listenerId, vms});
        
        //syn
        synchronized(synFlag)
        {
            // Appending to the existing entry and returning false keeps a second thread from being
            // started for the same listener.
            if (targetMap.get(listenerId) != null)
            {
                targetMap.get(listenerId).addAll(vms);
                
                LOGGER.info("addObject success, targetMap contains listenerId({}), listenenrMap:{}", 
                        new Object[] {listenerId, targetMap});
                
                return false;
            }
            
            // The id list and the map are updated together inside the lock, so a listener is
            // either in both or in neither.
            listenerIdList.add(listenerId);
            targetMap.put(listenerId, vms);
        }
        LOGGER.info("addObject success, targetMap dose not contain listenerId({}), listenenrMap:{}", 
                new Object[] {listenerId, targetMap});
        return true;
    
    }
    
    
    /**
     * Returns null when the map or id list is null or empty. Otherwise it removes curListenerId
     * from both and returns its list, which is null if that listener was not queued. After
     * removal, the next addObject for that id returns true again.
     */
    public static List<BindingVM> getAvaliableObject(Map<String, List<BindingVM>> objectMap,
            List<String> listenerIdList, String curListenerId)
    {
        if (objectMap == null || objectMap.isEmpty() 
                || null == listenerIdList || listenerIdList.isEmpty())
        {
            LOGGER.error("Leave getAvaliableObject, objectMap is null or empty.");
            return null;
        }
        LOGGER.debug("Enter getAvaliableObject.");
        
        List<BindingVM> object;
        
        //syn
        synchronized(synFlag)
        {
            // Removing the id, reading the entry and removing it all happen in one lock block. A
            // concurrent addObject therefore either lands in the returned list or registers a
            // fresh entry afterwards; it is never lost between the read and the remove.
            listenerIdList.remove(curListenerId);
            object = objectMap.get(curListenerId);
            objectMap.remove(curListenerId);
            LOGGER.debug("Leave getAvaliableObject, key:{}, vms:{}", new Object[] {curListenerId, object});
        }
        return object;
        
    }
    
    /**
     * <功能描述> 等待监听器状态可操作
     *     VLB默认配置：等待超时时间 600000ms = 10 分钟；查询间隔 30000ms = 30 秒
     * 
     */
    public static int waitVlbStatus(String lbId, String listenerId)
    {
        // Missing ids return the fixed code 5100001 without any remote query.
        if(StringUtils.isEmpty(listenerId) || StringUtils.isEmpty(lbId))
        {
            LOGGER.error("waitVlbStatus error, lbId or listenerId is null.");
            return 5100001;
        }
        
        LOGGER.debug("Enter waitVlbStatus, lbId:{}, listenerId:{}", new Object[] {lbId, listenerId});
        
        // Worked example with the defaults: 600000 / 30000 = 20, plus 1 gives 21. The loop below
        // runs while i <= times, so that is 22 rounds of 30 s, about 11 minutes, not counting
        // query time. An interval of 0 makes times 0, which is then replaced by 21.
        int overTime = AppProperties.getAsInt("wait_vlb_timeout", 600000);
        int interval = AppProperties.getAsInt("wait_vlb_interval", 30000);
        
        int times = 0;
        if (interval != 0)
        {
            times = overTime / interval + 1;
        }
        
        times = (times == 0) ? 21 : times;
        
        QueryListenerReq queryReq = new QueryListenerReq();
        // 监听器ID
        queryReq.setListenerID(listenerId);
        // 负载均衡ID
        queryReq.setLbID(lbId);
        
        QueryListenerResp queryRsp = null;
        // Each round sleeps before querying, so the first status check happens one full interval
        // after the call. A zero or negative interval sleeps 30000 ms.
        for (int i = 0; i <= times; i++)
        {
            try
            {
                Thread.sleep(interval > 0 ? interval : 30000L);
            }
            catch (InterruptedException e)
            {
                LOGGER.warn("waitVlbStatus skip once, sleep error");
                // An interrupt restores the flag and ends the wait as a time-out.
                Thread.currentThread().interrupt();
                break;
            }
            
            try
            {
                queryRsp = RemoteInstFactory.getVlbService().queryListener(queryReq);
            }
            catch (ResourceOperationException e)
            {
                LOGGER.error("waitVlbStatus error. {}",queryReq);
                LOGGER.error("waitVlbStatus error.",e);
                // Code "1190023" is treated as retryable and goes to the next round. Any other
                // ResourceOperationException ends the wait at once with the value from
                // ErrorCodeConvert.convertIRMCode, which receives the "vlbOperate" key and
                // 5100003.
                if ("1190023".equals(e.getCode()))
                {
                    continue;
                }
                else
                {
                    return ErrorCodeConvert.convertIRMCode("vlbOperate",e.getCode(),
                            5100003);
                }
            }
            catch (Exception e)
            {
                LOGGER.error("waitVlbStatus error. {}",queryReq);
                LOGGER.error("waitVlbStatus error.",e);
            }
            
            
            // A null response is not a failure; it just costs one round.
            if (queryRsp == null)
            {
                LOGGER.error("waitVlbStatus error. queryListener return null");
                continue;
            }

            
            // 数据库监听器状态标识
            String statusIdDB = queryRsp.getStatusIdDB();
            // VSM操作负载均衡返回状态
            String statusInVSM = queryRsp.getStatus();
                
            // Success needs both the remote status and the database flag to be operable; see
            // isListenerCanOperate.
            if (isListenerCanOperate(statusInVSM, statusIdDB))
            {
                LOGGER.debug("Leave waitVlbStatus, listener({}) is {}, statusIdDB:{}.", 
                                new Object[] {listenerId, statusInVSM, statusIdDB});
                return 0;
                
            }
                
        }
        
        // Reached after all rounds pass without an operable status, or after an interrupt breaks
        // the loop. Both cases return 1.
        LOGGER.error("waitVlbStatus time out, listenerId:{}", listenerId);
        
        //如果查询到最后也没查到则返回失败
        return 1;
        
    }
    
    /**
     * 从BindingVM中找到vlbId
     * @param bindVm BindingVM列表
     * @return vlbId
     */
    public static String getVlbIdFromBindVm(List<BindingVM> bindVm)
    {
        // Returns the first non-empty lb id, skipping null entries. For [null, vm with lbID "", vm
        // with lbID "lb1"] the result is "lb1". If no entry has an id, the value of the last
        // non-null entry is returned, which may be null or "".
        if (bindVm == null || bindVm.isEmpty())
        {
            LOGGER.error("getVlbIdFromBindVm error, bindVm is null or empty.");
            return null;
        }
        
        LOGGER.debug("Enter getVlbIdFromBindVm, bindVm:{}", bindVm);
        
        String lbId = null;
        
        for (BindingVM vm : bindVm)
        {
            if (vm == null)
            {
                LOGGER.error("getVlbIdFromBindVm error, vm is null.");
                continue;
            }
            
            lbId = vm.getLbID();
            if (StringUtils.isEmpty(lbId))
            {
                LOGGER.error("getVlbIdFromBindVm error, lbId is null.");
                continue;
            }
            else
            {
                break;
            }
        }
        
        LOGGER.debug("Leave getVlbIdFromBindVm, lbId:{}", lbId);
        
        return lbId;
    }
    
    public static List<IPBindInfoBean> convertIpBindBean(List<BindingVM> bindList,
            String lbName, String protocol, String status)
    {
        // An empty or null input returns null here, whereas convertIpBindToDbbean returns an empty
        // list.
        if(bindList == null || bindList.isEmpty())
        {
            LOGGER.error("convertIpBindBean error, bindList is null.");
            return null;
        }
        LOGGER.debug("Enter convertIpBindBean, lbName:{}, protocol:{}, status:{},bindList:{}",
                new Object[] {lbName, protocol, status, bindList});
        
        List<IPBindInfoBean> ipBindInfoList = new ArrayList<IPBindInfoBean>();
        IPBindInfoBean ipVlb = null;
        for(BindingVM vm : bindList)
        {
            if (vm == null)
            {
                continue;
            }
            // One bean is built per non-null VM. Lb id and port come from each VM, while lbName,
            // protocol and status are the same for every bean.
            ipVlb = new IPBindInfoBean(vm.getVmInstanceId(), vm.getVmIP(),
                    vm.getListenerID());
            ipVlb.setLbId(vm.getLbID());
            ipVlb.setLbName(lbName);
            ipVlb.setPort(vm.getServicePort());
            ipVlb.setProtocol(protocol);
            ipVlb.setStatus(status);
            ipBindInfoList.add(ipVlb);
        }
        LOGGER.debug("Leave convertIpBindBean, ipBindInfo:{}", ipBindInfoList);
        return ipBindInfoList;
        
    }
    
    /**
     * 负载均衡的解绑定可以忽略的错误码：5790038、5790021、5790016、5790072
     */
    public static boolean isUnbindSuccess(int errorCode)
    {
        // Only these four numeric codes count as success; any other value, 0 included, returns
        // false.
        if(errorCode == 5790038
                || errorCode == 5790021
                || errorCode == 5790016
                || errorCode == 5790072)
        {
            return true;
        }
        return false;
        
    }
    
    /**
     * 负载均衡的解绑定可以忽略的错误码：1190038、1190021、1190016、1190072
     */
    public static boolean isUnbindSuccess(String irmCode)
    {
        // String form of the same check, for codes arriving as text; a null code returns false.
        if("1190038".equals(irmCode) || "1190021".equals(irmCode)
                || "1190016".equals(irmCode) || "1190072".equals(irmCode) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * lbaas将负载均衡和虚机绑定关系转换为数据库bean
     * @param vmId vmId
     * @param infos 虚机和负载均衡绑定关系列表
     * @param status 操作状态
     * @return 负载均衡和虚机绑定关系
     */
    public static List<IPBindInfoBean> convertIpBindToDbbean(String vmId, List<IpBindVlbInfo> infos, String status)
    {
        // Null or empty input yields an empty list rather than null, so callers can iterate
        // without checking.
        if (null == infos || infos.isEmpty())
        {
            LOGGER.error("convertToDbbean error, ipbindVlbInfo is null or empty");
            return new ArrayList<IPBindInfoBean>();
        }
        
        LOGGER.debug("Enter convertToDbbean, vmId:{}, ipBindVlbInfo:{}", new Object[] {vmId, infos});
        
        List<IPBindInfoBean> retList = new ArrayList<IPBindInfoBean>();
        
        IPBindInfoBean bean = null;
        List<VLBListener> listeners = null;
        String vmIp;
        
        for (IpBindVlbInfo info : infos)
        {
            if (info == null)
            {
                continue;
            }
            
            // Infos that are null or have no listeners contribute no beans.
            listeners = info.getVlbListenerList();
            if (listeners == null || listeners.isEmpty())
            {
                continue;
            }
            
            vmIp = info.getIp();
            
            // One bean per listener of each info, all sharing vmId and status. Two infos with 2
            // and 3 listeners give 5 beans.
            for (VLBListener lis : listeners)
            {
                 bean = new IPBindInfoBean(vmId, vmIp, lis, status);
                 retList.add(bean);
            }
        }
        
        LOGGER.debug("Leave convertToDbbean, {}", retList);
        
        return retList;
        
    }
    
    /**
     * 查找到vlbListenerList中的lbName
     * @param vlbListenerList vlbListenerList
     * @return vlbName
     */
    public static String getLbDisplayName(List<VLBListener> vlbListenerList)
    {
        // Never returns null: a null or empty list, or no non-empty name, gives "".
        if(vlbListenerList == null || vlbListenerList.isEmpty())
        {
            return "";
        }
        
        String lbName = null;
        // Stops at the first non-empty name, so later listeners' names are ignored.
        for (VLBListener vlb : vlbListenerList)
        {
            if (vlb == null)
            {
                continue;
            }
            lbName = vlb.getLbName();
            if (StringUtils.isNotEmpty(lbName))
            {
                break;
            }
           
        }
        
        // Normalizes a null or empty result to "", so callers get a displayable string.
        if (StringUtils.isEmpty(lbName))
        {
            return "";
        }
        
        return lbName;
        
    }
    
    /**
     * 
     * VSM负载均衡可操作状态：READY / DISABLE / FAULT
     * 数据库监听器状态标识可操作状态：SUCCESS / PAUSE_FAILED / MODIFY_FAILED / RESUME_FAILED
     * 
     * @param statusInVSM statusInVSM
     * @param statusIdDB statusIdDB
     * @return 监听器是否可操作
     */
    private static boolean isListenerCanOperate(String statusInVSM, String statusIdDB) 
    {
        LOGGER.debug("Enter isListenerCanOperate, statusInVSM:{}, statusIdDB:{}", 
                new Object[] {statusInVSM, statusIdDB});
        
        // VSM操作负载均衡是否可操作
        boolean isVsaCanOp = false;
        // The remote status is compared ignoring case, so "ready" and "READY" both pass.
        if("READY".equalsIgnoreCase(statusInVSM) || "DISABLE".equalsIgnoreCase(statusInVSM)
                || "FAULT".equalsIgnoreCase(statusInVSM))
        {
            isVsaCanOp = true;
        }
        // 数据库负载均衡是否可操作
        boolean isDbCanOp = false;
        
        // Only SUCCESS ignores case; the three *_FAILED flags must match exactly. So "success"
        // passes but "pause_failed" does not.
        if("SUCCESS".equalsIgnoreCase(statusIdDB) || "PAUSE_FAILED".equals(statusIdDB)
                || "MODIFY_FAILED".equals(statusIdDB) || "RESUME_FAILED".equals(statusIdDB))
        {
            isDbCanOp = true;
        }
        
        // 如果VSM和数据库均返回成功时，
        // 都返回可操作状态才表示可操作，否则不可操作
        return isVsaCanOp && isDbCanOp;
        
    }

}
