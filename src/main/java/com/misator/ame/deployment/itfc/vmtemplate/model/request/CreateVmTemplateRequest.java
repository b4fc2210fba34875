package com.misator.ame.deployment.itfc.vmtemplate.model.request;

import java.io.Serializable;

/**
 * Asks to create the VM template resource of a stack from its template JSON.
 */
public class CreateVmTemplateRequest implements Serializable {
    private static final long serialVersionUID = 6423431652254602890L;

    private String stackID;

    private String resourceKey;

    /**
     * Physical id the new resource gets.
     */
    private String phyID;

    private String vmTemplateName;

    /**
     * The VM template resource as JSON.
     */
    private String json;

    public String getStackID() {
        return stackID;
    }

    public void setStackID(String stackID) {
        this.stackID = stackID;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getPhyID() {
        return phyID;
    }

    public void setPhyID(String phyID) {
        this.phyID = phyID;
    }

    public String getVmTemplateName() {
        return vmTemplateName;
    }

    public void setVmTemplateName(String vmTemplateName) {
        this.vmTemplateName = vmTemplateName;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
