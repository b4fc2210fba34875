/*
 * Serializable summary of one resource type: its name, a count and a total size, stored as given.
 */
package com.misator.ame.deployment.itfc.model;

import java.io.Serializable;

/**
 * A resource type with how many resources of it are registered and their total size.
 */
public class ResourceType implements Serializable {
    /**
     * Fixed so earlier serialized instances still load.
     */
    private static final long serialVersionUID = -3477226777781675861L;

    private String name;

    /**
     * Both numbers are int, so they read 0 until set and cannot hold a value past
     * Integer.MAX_VALUE.
     */
    private int resourceCount;

    private int resourceSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public int getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(int resourceSize) {
        this.resourceSize = resourceSize;
    }
}
