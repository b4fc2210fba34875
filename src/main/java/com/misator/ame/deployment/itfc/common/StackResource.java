/*
 * Serializable value of three strings identifying a resource that a stack query filters by; each
 * setter stores its argument as given, and each getter returns it, null until set.
 */
package com.misator.ame.deployment.itfc.common;

import java.io.Serializable;

/**
 * A resource a stack query filters on: its id, name and resource type.
 */
public class StackResource implements Serializable {
    /**
     * Fixed so earlier serialized instances still load.
     */
    private static final long serialVersionUID = 4429780080321880995L;

    private String id;

    private String name;

    private String resourceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
