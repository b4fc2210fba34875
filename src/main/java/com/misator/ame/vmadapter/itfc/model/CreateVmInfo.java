package com.misator.ame.vmadapter.itfc.model;

import com.misator.ame.vlb.model.VLBListener;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One VM to create: its template, instance, main NIC, resource key and load balancer listeners.
 */
public class CreateVmInfo implements Serializable {

    private static final long serialVersionUID = 6522975147382750730L;

    private String vmTemplateID;

    private String vmTemplateName;

    private String vmInstanceID;

    private String templateJson;

    private String mainNic;

    private boolean vmCreating;

    private String resourceKey;

    private boolean createSG;

    private String vdcID;

    private String appName;

    private Map<String, List<VLBListener>> vlbListenerInfos;

    public CreateVmInfo() {
    }

    /**
     * A VM of a stack deployed from its template: it is created through the IRM, with its
     * commands and software.
     *
     * @param vmTemplateID the VM template ID
     * @param vmInstanceID the VM instance ID
     * @param templateJson the VM template JSON, or null to take the request's
     * @param mainNic the name of the main NIC
     * @param vmCreating whether the VM was being created already, so creation goes on
     * @param resourceKey the resource key of the VM in the stack template
     */
    public CreateVmInfo(String vmTemplateID, String vmInstanceID, String templateJson, String mainNic,
            boolean vmCreating, String resourceKey) {
        this.vmTemplateID = vmTemplateID;
        this.vmInstanceID = vmInstanceID;
        this.templateJson = templateJson;
        this.mainNic = mainNic;
        this.vmCreating = vmCreating;
        this.resourceKey = resourceKey;
        this.createSG = true;
    }

    public String getVmTemplateID() {
        return vmTemplateID;
    }

    public String getVmTemplateName() {
        return vmTemplateName;
    }

    public void setVmTemplateName(String vmTemplateName) {
        this.vmTemplateName = vmTemplateName;
    }

    public String getVmInstanceID() {
        return vmInstanceID;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public String getMainNic() {
        return mainNic;
    }

    public boolean isVmCreating() {
        return vmCreating;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public boolean isCreateSG() {
        return createSG;
    }

    public void setCreateSG(boolean createSG) {
        this.createSG = createSG;
    }

    public String getVdcID() {
        return vdcID;
    }

    public void setVdcID(String vdcID) {
        this.vdcID = vdcID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Map<String, List<VLBListener>> getVlbListenerInfos() {
        return vlbListenerInfos;
    }

    public void setVlbListenerInfos(Map<String, List<VLBListener>> vlbListenerInfos) {
        this.vlbListenerInfos = vlbListenerInfos;
    }

    @Override
    public String toString() {
        return "CreateVmInfo [vmTemplateID=" + vmTemplateID + ", vmTemplateName=" + vmTemplateName
                + ", vmInstanceID=" + vmInstanceID + ", mainNic=" + mainNic + ", vmCreating=" + vmCreating
                + ", resourceKey=" + resourceKey + ", createSG=" + createSG + ", vdcID=" + vdcID + ", appName="
                + appName + "]";
    }
}
