package com.misator.ame.vmadapter.itfc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a VM resource: a single value and its type, or a list of items.
 */
public class VmResourceBean implements Serializable {

    private static final long serialVersionUID = 1843825387704669150L;

    private String value;

    private String type;

    private List<VmResAttributeBean> mulRes;

    public VmResourceBean() {
    }

    /**
     * @param value the value
     * @param type the type of the value, e.g. "String"
     */
    public VmResourceBean(String value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<VmResAttributeBean> getMulRes() {
        return mulRes;
    }

    public void setMulRes(List<VmResAttributeBean> mulRes) {
        this.mulRes = mulRes;
    }

    /**
     * Adds an item, starting the item list with the first one.
     *
     * @param resAttrBean the item
     */
    public void addResAttrBean(VmResAttributeBean resAttrBean) {
        if (mulRes == null) {
            mulRes = new ArrayList<VmResAttributeBean>();
        }
        mulRes.add(resAttrBean);
    }

    @Override
    public String toString() {
        return "VmResourceBean [value=" + value + ", type=" + type + ", mulRes=" + mulRes + "]";
    }
}
