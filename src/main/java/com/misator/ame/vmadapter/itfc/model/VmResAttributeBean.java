package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One item of a multi-valued VM resource attribute, as a map of attribute names to values.
 */
public class VmResAttributeBean implements Serializable {

    private static final long serialVersionUID = 6728913986362556500L;

    private Map<String, String> mapAttr;

    public VmResAttributeBean() {
    }

    public Map<String, String> getMapAttr() {
        return mapAttr;
    }

    public void setMapAttr(Map<String, String> mapAttr) {
        this.mapAttr = mapAttr;
    }

    @Override
    public String toString() {
        return "VmResAttributeBean [mapAttr=" + mapAttr + "]";
    }
}
