package com.misator.ame.application.business.model;

/**
 * Outcome of a service instance change: the number (ID) of the changed instance.
 */
public class ModifyServiceInstanceResponse {

    /**
     * 实例编号
     */
    private String instanceNum;

    public ModifyServiceInstanceResponse() {
    }

    public void setInstanceNum(String instanceNum) {
        this.instanceNum = instanceNum;
    }

    @Override
    public String toString() {
        return "ModifyServiceInstanceResponse [instanceNum=" + instanceNum + "]";
    }
}
