/*
 * Asks to create VMs of a stack. On top of VmRequest's stack and user fields, it carries the
 * CreateVmInfo list plus one template JSON and one listener map for the whole request. Each
 * CreateVmInfo also has its own template JSON and listener map.
 */
package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.vlb.model.VLBListener;
import com.misator.ame.vmadapter.itfc.model.CreateVmInfo;

import java.util.List;
import java.util.Map;

/**
 * Request to create VMs of a stack.
 */
public class CreateVmRequest extends VmRequest {

    private static final long serialVersionUID = 1170749804694465170L;

    private List<CreateVmInfo> vmInfoList;

    /**
     * CreateVmInfo's constructor docs say that a VM whose own templateJson is null takes this
     * request's one.
     */
    private String templateJson;

    /**
     * Lists of load balancer listeners keyed by string; the constructor does not set this map.
     */
    private Map<String, List<VLBListener>> vlbListenerInfos;

    public CreateVmRequest() {
    }

    /**
     * @param stackID the stack ID
     * @param userID the user ID
     * @param userRole the user role
     * @param vmInfoList the VMs to create
     */
    public CreateVmRequest(String stackID, String userID, String userRole, List<CreateVmInfo> vmInfoList) {
        // Beyond the VmRequest fields, only the VM list is set; templateJson and the listener map
        // start null.
        super(stackID, userID, userRole);
        this.vmInfoList = vmInfoList;
    }

    public List<CreateVmInfo> getVmInfoList() {
        return vmInfoList;
    }

    public void setVmInfoList(List<CreateVmInfo> vmInfoList) {
        this.vmInfoList = vmInfoList;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public Map<String, List<VLBListener>> getVlbListenerInfos() {
        return vlbListenerInfos;
    }

    public void setVlbListenerInfos(Map<String, List<VLBListener>> vlbListenerInfos) {
        this.vlbListenerInfos = vlbListenerInfos;
    }

    @Override
    public String toString() {
        // templateJson and the listener map are left out of the string.
        return "CreateVmRequest [vmInfoList=" + vmInfoList + ", " + super.toString() + "]";
    }
}
