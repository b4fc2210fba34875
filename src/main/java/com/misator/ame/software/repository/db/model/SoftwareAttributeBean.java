/*
 * Attribute bean that adds the owning software id to the name, value and type held by
 * ResourceAttribute; getResourceAttributes builds one bean per software_attribute row.
 */
package com.misator.ame.software.repository.db.model;

import com.misator.ame.deployment.itfc.model.ResourceAttribute;

public class SoftwareAttributeBean extends ResourceAttribute {

    private static final long serialVersionUID = -396638251206963848L;

    private String softwareId;

    public SoftwareAttributeBean(String name, String value, String type, String resourceID) {
        super(name, value, type);
        softwareId = resourceID;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getSoftwareId() {
        return softwareId;
    }

}
