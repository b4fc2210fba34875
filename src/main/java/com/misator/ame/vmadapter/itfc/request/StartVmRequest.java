/*
 * Asks to start VMs of a stack, carrying the VM IDs, a template JSON and load balancer listeners
 * keyed by string on top of VmRequest's fields. The constructor sets only the inherited fields.
 * The VM list, template and listeners stay null until their setters are called.
 */
package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.vlb.model.VLBListener;

import java.util.List;
import java.util.Map;

/**
 * Request to start VMs of a stack.
 */
public class StartVmRequest extends VmRequest {

    private static final long serialVersionUID = 8256347153645702468L;

    private List<String> vmList;

    private String templateJson;

    private Map<String, List<VLBListener>> vlbListenerInfos;

    public StartVmRequest() {
    }

    /**
     * @param stackID the stack ID
     * @param userID the user ID
     * @param userRole the user role
     */
    public StartVmRequest(String stackID, String userID, String userRole) {
        super(stackID, userID, userRole);
    }

    public List<String> getVmList() {
        return vmList;
    }

    public void setVmList(List<String> vmList) {
        this.vmList = vmList;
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
        // Only the VM list and the inherited fields are printed; the template and listeners are
        // left out.
        return "StartVmRequest [vmList=" + vmList + ", " + super.toString() + "]";
    }
}
