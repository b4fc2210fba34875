/*
 * Turns a stack resource's JSON properties into listener descriptions for the load balancers a VM
 * should join, and stores them in the stack environment keyed by LB id for use when the resources
 * are created. create checks its input and hands the properties to parseJsonToVlb, which accepts
 * only the Associate operation and passes its array on to parseAssociateJson. That method resolves
 * each entry's LB through DescribeVlbImpl and its listener through getListenerById. Only the first
 * listener's LB id is used, both as the map key and as the return value.
 */
package com.misator.ame.vlb.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.vlb.model.VLBListener;
import com.huawei.goku.driver.virtualres.business.elb.model.LBInfo;
import com.huawei.goku.driver.virtualres.business.elb.model.ListenerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;

/**
 * CreateVlbImpl</p>
 * 
 */
public class CreateVlbImpl extends VlbCommonImpl {
    
    private AppLogger LOGGER = AppLogger.getInstance(CreateVlbImpl.class);
    
    /**
     * Used once per Associate entry to fetch the LB the entry names.
     */
    private DescribeVlbImpl describeVlbService = new DescribeVlbImpl();

    /**
     * create
     * 收集信息，等待资源创建完成触发底层资源创建
     * @param createInfo createInfo
     * @return
     * @throws StackException
     */
    public String create(ResourceCreateInfo createInfo) throws StackException {
        LOGGER.debug("Enter CreateVlbImpl.create, {}", createInfo);
        
        if(createInfo == null){
            LOGGER.error("CreateVlbImpl.create error, createInfo is null.");
            throw new StackException(5100001, "createInfo is null");
        }
        
        StackEnvironment stackEnv = createInfo.getStackEnv();
        if(stackEnv == null){
            LOGGER.error("CreateVlbImpl.create error, stackEnv is null.");
            throw new StackException(5100001, "stackEnv is null");
        }
        // Listeners are put into the map held by the stack environment, where later steps that
        // call getVlbListeners can find them.
        Map<String, List<VLBListener>> listenerMap = stackEnv.getVlbListeners();
        if(listenerMap == null){
            listenerMap = new HashMap<String, List<VLBListener>>();
        }
        
        // A null result comes from missing nested Properties, an operation other than "Associate"
        // or an empty Associate array. An empty list means no entry resolved to a known LB and
        // listener. All of these cases fail with 5100001.
        List<VLBListener> vlbs = parseJsonToVlb(createInfo.getProperties());
        if(vlbs == null || vlbs.isEmpty()){
            LOGGER.error("CreateVlbImpl.create error, listeners is null. {}", createInfo);
            throw new StackException(5100001, "vlbInfo in properties is null");
        }
        
        // The whole list is stored under the LB id of its first element, even if entries resolved
        // to different LBs. Calling create again for the same LB id replaces the earlier list.
        String lbId = vlbs.get(0).getLbId();
        if(StringUtils.isEmpty(lbId)){
            LOGGER.error("CreateVlbImpl.create error, lbId is null. {}", vlbs.get(0));
            throw new StackException(5100003, "lbId is null");
        }
        listenerMap.put(lbId, vlbs);
        
        LOGGER.debug("Leave CreateVlbImpl.create. vlbs:{}", vlbs);
        
        // The returned LB id is the same key used in the listener map.
        return lbId;
    }
    
    /**
     * 解析json串，获取绑定VLB信息，可能会绑到多个vlb或者一个vlb的多个监听
     * @param json json
     * @return List<VLBListener>
     */
    private List<VLBListener> parseJsonToVlb(JSONObject json) {
        LOGGER.debug("Enter parseJsonToVlb, json:{}", json);
        
        // Properties is read from inside the given object, so the expected shape is {Properties:
        // {Operation: ..., Associate: [...]}}.
        JSONObject properties =  json.optJSONObject("Properties");
        if (properties == null) {
            LOGGER.error("parseJsonToVlb error, Properties is null.");
            return null;
        }
        
        String type = properties.optString("Operation");
        LOGGER.info("parseJsonToVlb, vlb type:{}", type);
        
        // Any Operation value other than exactly Associate, including a missing one, yields null.
        if ("Associate".equals(type)) {
            JSONArray assocateJson = properties.optJSONArray("Associate");
            return parseAssociateJson(assocateJson);
        } else {
            LOGGER.warn("parseJsonToVlb, no create vlb type({}).", type);
            return null;
        }
    }

    
    /**
     * 解析json串，获取负载均衡信息
     * @param json json
     * @return List<VLBListener>
     */
    private List<VLBListener> parseAssociateJson(JSONArray json) {
        if (json == null || json.size() <= 0) {
            LOGGER.error("parseAssociateJson error, jsonArray is null or empty");
            return null;
        }
        
        JSONObject listenerJson = null;
        JSONObject lisObj = null;
        List<VLBListener> retList = new ArrayList<VLBListener>();
        VLBListener listener = null;
        LBInfo lbInfo = null;
        // Entries that are null, lack ListenerInfo, name an unknown LB or name a listener that LB
        // lacks are skipped, so the result can be shorter than the input or empty. For example,
        // three entries whose second names an unknown LB yield two listeners.
        for (int i = 0; i < json.size(); i++) {
            listenerJson = (JSONObject) json.get(i);
            if (listenerJson == null) {
                LOGGER.error("parseAssociateJson skipped, listener json is null");
                continue;
            }
            
            lisObj = listenerJson.optJSONObject("ListenerInfo");
            
            if (lisObj == null) {
                LOGGER.error("parseAssociateJson skipped.");
                continue;
            }
            
            
            // 取lbId和listenerId
            String lbId = lisObj.optString("LbId");
            String listenerId = lisObj.optString("ListenerId");
            
            // Each entry does its own LB lookup, even when several entries name the same LB.
            lbInfo = describeVlbService.getVlbById(lbId);
            if (lbInfo == null) {
                LOGGER.error("parseAssociateJson lbInfo is null.");
            } else {
                listener = getListenerById(lbInfo, listenerId);
                if (listener != null) {
                    retList.add(listener);
                }
            }
            
        }
        LOGGER.debug("Leave parseAssociateJson, listener:{}", retList);
        
        return retList;
    }
    

    /**
     * getListenerById
     * @param lbInfo lbInfo 
     * @param listenerId listenerId 
     * @return
     */
    private VLBListener getListenerById(LBInfo lbInfo, String listenerId) {
        // Returns null both for a null LB and when no listener id matches.
        if (null == lbInfo) {
            LOGGER.info("getListenerById, prameter lbInfo is null");
            return null;
        }
        
        LOGGER.info("getListenerById, prameter lbInfo :{},listenerId:{}", new Object[]{lbInfo, listenerId});
        List<ListenerInfo> listeners = lbInfo.getListeners();
        VLBListener listener = null;
        // A linear search in which the first listener with a matching id wins.
        for (ListenerInfo info : listeners) {
            if (listenerId.equals(info.getId())) {
                listener = new VLBListener();
                listener.setLbId(lbInfo.getLbID());
                listener.setLbName(lbInfo.getLbName());
                listener.setId(info.getId());
                listener.setProtocol(info.getProtocol());
                // The listener's back-end port, not its front-end one, becomes the stored port.
                listener.setPort(info.getBackPort());
                break;
            }
        }
        
        return listener;
    }

}
