/*
 * Holds the list of attribute records for one application resource. ResourceInfo carries it in its
 * medaDate field, so it is serialized along with that object.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.model.ResourceAttribute;

import java.io.Serializable;
import java.util.List;

/**
 * The attributes of a resource of an application.
 */
public class InstanceResAttribute implements Serializable {
    private static final long serialVersionUID = -558074763022138399L;

    private List<ResourceAttribute> attributes;

    /**
     * Stores the given list reference itself rather than a copy, so later changes to that list
     * show through. Null is accepted.
     */
    public void setAttributes(List<ResourceAttribute> attributes) {
        this.attributes = attributes;
    }
}
