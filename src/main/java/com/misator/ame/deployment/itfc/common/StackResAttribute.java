package com.misator.ame.deployment.itfc.common;

import com.misator.ame.deployment.itfc.model.ResourceAttribute;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Details of one stack resource: its attributes and, by name (for example "Nics"), the details
 * of its sub-resources.
 */
public class StackResAttribute implements Serializable {
    private static final long serialVersionUID = 2149093881018758823L;

    private List<ResourceAttribute> attributes;

    private Map<String, List<StackResAttribute>> subResources;

    public List<ResourceAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public Map<String, List<StackResAttribute>> getSubResources() {
        return subResources;
    }

    public void setSubResources(Map<String, List<StackResAttribute>> subResources) {
        this.subResources = subResources;
    }
}
