/*
 * Carries the mutable context of one stack operation and is passed into calls such as those on
 * ICloudResource. It holds identity and ownership (stack ID and name, VDC, org, user), request
 * parameters, creation input (port groups, VM requests, resources map, task time) and progress
 * tracking. Fields start at Java defaults or null unless initialised below; vmPercentMap,
 * stackPercent, vmToSGMap and vlbListeners are created eagerly. vmToSGMap has no setter and is
 * filled through its getter, and its contents decide what needToCreate returns.
 */
package com.misator.ame.application.business.constants;

import com.misator.ame.common.constants.PercentType;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;
import com.misator.ame.percent.business.model.PercentInfo;
import com.misator.ame.percent.business.model.VMPercentData;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.ame.vlb.model.VLBListener;
import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StackEnvironment {
    private boolean validateTemplate;
    private UserInfo userInfo;
    private Map<String,String> parameters;
    private String stackName;
    private String stackID;
    private String describe;
    private String vdcID;
    /**
     * Defaults to 0 when never set, and the class applies no range check.
     */
    private int createOrder;
    private boolean safeMode;
    private String orgId;
    private StackType stackType;

    /**
     * Returns the field itself rather than a copy, so entries that callers put here change what
     * needToCreate answers.
     */
    public Map<String, TemplateResource> getVmToSGMap() {
        return vmToSGMap;
    }

    public int getCreateOrder() {
        return createOrder;
    }

    public void setCreateOrder(int createOrder) {
        this.createOrder = createOrder;
    }

    public String getDescribe() {
        return describe;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getStackId() {
        return stackID;
    }

    public String getVdcID() {
        return vdcID;
    }

    public void setVdcID(String vdcID) {
        this.vdcID = vdcID;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setStackId(String stackId) {
        this.stackID = stackId;
    }

    /**
     * Despite its spelling, this is the only writer of the parameters field; getParameters hands
     * back the same map reference, which stays null until this is called.
     */
    public void setParaments(Map<String,String> paraments) {
        this.parameters = paraments;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Stays null until setResources is called, as do portGroupList, vmList, createTaskTime and
     * mainNics.
     */
    private Map<String,Map<String,Object>> resources;
    private List<CreatePortGroupRequest> portGroupList;
    private List<ApplyVmRequest> vmList;
    private String createTaskTime;
    /**
     * Has no setter, so callers add per-VM progress through getVmPercentMap.
     */
    private Map<String,VMPercentData> vmPercentMap = new HashMap<String, VMPercentData>();
    /**
     * Starts as a PERCENT_STACK entry built with 0L and can be replaced wholesale by
     * setStackPercent.
     */
    private PercentInfo stackPercent = new PercentInfo(PercentType.PERCENT_STACK,0L);
    private Map<String, String> mainNics;
    private Map<String,TemplateResource> vmToSGMap = new HashMap<>();
    /**
     * Starts as an empty map, but setVlbListeners replaces it with whatever it is given, null
     * included.
     */
    private Map<String, List<VLBListener>> vlbListeners = new HashMap<>();

    public Map<String, List<VLBListener>> getVlbListeners() {
        return vlbListeners;
    }

    public void setVlbListeners(Map<String, List<VLBListener>> vlbListeners) {
        this.vlbListeners = vlbListeners;
    }

    public Map<String,Map<String,Object>> getResources() {
        return resources;
    }

    public void setResources(Map<String,Map<String,Object>> resources) {
        this.resources = resources;
    }

    public List<CreatePortGroupRequest> getPortGroupList() {
        return portGroupList;
    }

    public void setPortGroupList(List<CreatePortGroupRequest> portGroupList) {
        this.portGroupList = portGroupList;
    }

    public List<ApplyVmRequest> getVmList() {
        return vmList;
    }

    public void setVmList(List<ApplyVmRequest> vmList) {
        this.vmList = vmList;
    }

    public String getCreateTaskTime() {
        return createTaskTime;
    }

    public void setCreateTaskTime(String createTaskTime) {
        this.createTaskTime = createTaskTime;
    }

    public PercentInfo getStackPercent() {
        return stackPercent;
    }

    public void setStackPercent(PercentInfo stackPercent) {
        this.stackPercent = stackPercent;
    }

    public Map<String, VMPercentData> getVmPercentMap() {
        return vmPercentMap;
    }

    public Map<String, String> getMainNics() {
        return mainNics;
    }

    public void setMainNics(Map<String, String> mainNics) {
        this.mainNics = mainNics;
    }

    /**
     * Returns false only when the key is already present in vmToSGMap, whatever its mapped value;
     * for example, with "vm1" mapped, needToCreate("vm1") is false and needToCreate("vm2") is
     * true. HashMap accepts a null key, which gives true unless null itself was put as a key.
     */
    public boolean needToCreate(String resourceKey){
        boolean result = true;
        if(vmToSGMap.containsKey(resourceKey)){
            result = false;
        }
        return result;
    }

    /**
     * Plain getter for the boolean safeMode, which defaults to false.
     */
    public boolean getSafeMode() {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public StackType getStackType() {
        return stackType;
    }

    public void setStackType(StackType stackType) {
        this.stackType = stackType;
    }

    public boolean isValidateTemplate() {
        return validateTemplate;
    }

    public void setValidateTemplate(boolean validateTemplate) {
        this.validateTemplate = validateTemplate;
    }

    /**
     * Appends every field; null references print as "null" and collections print through their own
     * toString, so the output grows with the size of resources, vmList and the maps.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StackEnvironment [validateTemplate=");
        builder.append(validateTemplate);
        builder.append(", userInfo=");
        builder.append(userInfo);
        builder.append(", parameters=");
        builder.append(parameters);
        builder.append(", stackName=");
        builder.append(stackName);
        builder.append(", stackID=");
        builder.append(stackID);
        builder.append(", describe=");
        builder.append(describe);
        builder.append(", vdcID=");
        builder.append(vdcID);
        builder.append(", createOrder=");
        builder.append(createOrder);
        builder.append(", safeMode=");
        builder.append(safeMode);
        builder.append(", orgId=");
        builder.append(orgId);
        builder.append(", stackType=");
        builder.append(stackType);
        builder.append(", resources=");
        builder.append(resources);
        builder.append(", portGroupList=");
        builder.append(portGroupList);
        builder.append(", vmList=");
        builder.append(vmList);
        builder.append(", createTaskTime=");
        builder.append(createTaskTime);
        builder.append(", vmPercentMap=");
        builder.append(vmPercentMap);
        builder.append(", stackPercent=");
        builder.append(stackPercent);
        builder.append(", mainNics=");
        builder.append(mainNics);
        builder.append(", vmToSGMap=");
        builder.append(vmToSGMap);
        builder.append(", vlbListeners=");
        builder.append(vlbListeners);
        builder.append("]");
        return builder.toString();
    }
}
