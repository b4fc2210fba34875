/*
 * Describes one virtual load balancer and converts it into a json-lib JSONObject. Identity rests
 * only on lbId, which is fixed at construction; hashCode and equals look at nothing else, so two
 * beans with the same id but different names or VIPs count as equal in sets and maps. The other
 * fields are filled after construction through setters, and toJson reads them all at the moment it
 * is called, so it reflects whatever state the bean holds then.
 */
package com.misator.ame.application.business.model.jsonbean;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * VLB json数据对象
 *
 **/
public class VlbJsonBean {
    /**
     * VLB类型
     **/
    private String type = "GM::Vlb";

    /**
     * VLB名称
     **/
    private String lbName;
    /**
     * VLB的Id
     **/
    private final String lbId;
    /**
     * VLB描述
     **/
    private String desc;
    /**
     * VLB虚拟IP
     **/
    private String vip;

    /**
     * VLB 前端网络Id
     **/
    private String frontNetworkId;
    /**
     * VLB 前端网络名称
     **/
    private String frontNetworkName;

    /**
     * VLB 后端端网络Id
     **/
    private String backEndNetworkId;
    /**
     * VLB 后端端网络名称
     **/
    private String backEndNetworkName;

    /**
     * VLB 监听转发的协议和端口
     **/
    private List<ListenerProtocolPortJsonBean> listenerProtocolPorts;

    /**
     * lbId is final and has no setter, so the id passed here is the bean's permanent identity;
     * hashCode calls lbId.hashCode(), so this id needs to be non-null.
     */
    public VlbJsonBean(String lbName, String lbId, String desc) {
        this.lbId = lbId;
        this.lbName = lbName;
        this.desc = desc;
    }

    public String getLbName() {
        return lbName;
    }

    public void setLbName(String lbName) {
        this.lbName = lbName;
    }

    public String getLbId() {
        return lbId;
    }

    public String getType() {
        return type;
    }

    /**
     * Overrides the default type set in the field initializer; toJson writes whatever value is
     * current under the Type key.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getFrontNetworkId() {
        return frontNetworkId;
    }

    public void setFrontNetworkId(String frontNetworkId) {
        this.frontNetworkId = frontNetworkId;
    }

    public String getFrontNetworkName() {
        return frontNetworkName;
    }

    public void setFrontNetworkName(String frontNetworkName) {
        this.frontNetworkName = frontNetworkName;
    }

    public String getBackEndNetworkId() {
        return backEndNetworkId;
    }

    public void setBackEndNetworkId(String backEndNetworkId) {
        this.backEndNetworkId = backEndNetworkId;
    }

    public String getBackEndNetworkName() {
        return backEndNetworkName;
    }

    public void setBackEndNetworkName(String backEndNetworkName) {
        this.backEndNetworkName = backEndNetworkName;
    }

    public List<ListenerProtocolPortJsonBean> getListenerProtocolPorts() {
        return listenerProtocolPorts;
    }

    public void setListenerProtocolPorts(List<ListenerProtocolPortJsonBean> listenerProtocolPorts) {
        this.listenerProtocolPorts = listenerProtocolPorts;
    }

    /**
     * Lists every field including the listener list, whose text comes from each
     * ListenerProtocolPortJsonBean's own toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VlbJsonBean [type=").append(type).append(", lbName=").append(lbName).append(", lbId=")
                .append(lbId).append(", desc=").append(desc).append(", vip=").append(vip).append(", frontNetworkId=")
                .append(frontNetworkId).append(", frontNetworkName=").append(frontNetworkName)
                .append(", backEndNetworkId=").append(backEndNetworkId).append(", backEndNetworkName=")
                .append(backEndNetworkName).append(", listenerProtocolPorts=").append(listenerProtocolPorts).append("]");
        return builder.toString();
    }

    /**
     * Uses only the id so that it stays consistent with equals, which also compares only the id.
     */
    @Override
    public int hashCode() {
        return lbId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal at once, so a bean whose id is empty still equals itself.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        VlbJsonBean other = (VlbJsonBean) obj;
        // The other bean's id must be non-empty and exactly match this id; for example two
        // separate beans both built with id lb-1 are equal whatever their names, while a separate
        // bean with an empty id never equals anything.
        if (StringUtils.isEmpty(other.getLbId()) || !other.getLbId().equals(lbId)) {
            return false;
        }
        return true;
    }

    /**
     * Each key is added once to a fresh object; json-lib's accumulate would turn a repeated key
     * into an array, so no key here may be written twice.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("Id", lbId);
        jsonObject.accumulate("Name", lbName);
        jsonObject.accumulate("Type", type);
        jsonObject.accumulate("Description", desc);
        jsonObject.accumulate("VIP", vip);
        jsonObject.accumulate("FrontNetworkId", frontNetworkId);
        jsonObject.accumulate("FrontNetworkName", frontNetworkName);
        jsonObject.accumulate("BackEndNetworkId", backEndNetworkId);
        jsonObject.accumulate("BackEndNetworkName", backEndNetworkName);
        // The Protocols key is left out entirely when the list is null or empty, so consumers see
        // no key rather than an empty array.
        if (listenerProtocolPorts != null && !listenerProtocolPorts.isEmpty()) {
            JSONArray listenerJsons = new JSONArray();
            // Each listener becomes an object with the same four keys, kept in list order; for
            // example an HTTP 80 to HTTP 8080 mapping yields FrontProtocol HTTP, FrontPort 80,
            // BackEndProtocol HTTP, BackEndPort 8080.
            for (ListenerProtocolPortJsonBean protocolPortJsonBean : listenerProtocolPorts) {
                JSONObject listenerJson = new JSONObject();
                listenerJson.accumulate("FrontProtocol", protocolPortJsonBean.getFrontProtocol());
                listenerJson.accumulate("FrontPort", protocolPortJsonBean.getFrontPort());
                listenerJson.accumulate("BackEndProtocol", protocolPortJsonBean.getBackEndProtocol());
                listenerJson.accumulate("BackEndPort", protocolPortJsonBean.getBackEndPort());
                listenerJsons.add(listenerJson);
            }
            jsonObject.accumulate("Protocols", listenerJsons);
        }
        return jsonObject;
    }
}
