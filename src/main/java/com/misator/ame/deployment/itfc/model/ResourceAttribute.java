/*
 * Serializable triple of strings naming an attribute, its value and the value's type, each stored
 * and returned as given.
 */
package com.misator.ame.deployment.itfc.model;

import java.io.Serializable;

/**
 * One named attribute of a resource, with its value and value type (for example "String").
 */
public class ResourceAttribute implements Serializable {
    private static final long serialVersionUID = 7472041831381161114L;

    private String name;

    private String value;

    private String type;

    /**
     * Leaves all three fields null; they are filled later through the setters.
     */
    public ResourceAttribute() {
    }

    /**
     * Arguments go in the order name, value, type; all are strings, so a swapped call compiles and
     * goes unnoticed.
     */
    public ResourceAttribute(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
