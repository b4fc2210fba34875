// Stand-in for the scaling service (another server): creates a scaling group.
package com.misator.ame.scaling.itfc.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.policymanager.itfc.ingroup.model.Policy;
import com.misator.ame.vlb.model.VLBListener;

import java.util.List;
import java.util.Map;

/**
 * A scaling group to create for the application appId: its id, name and template resource key, its
 * sizes and cool-down, the VM template its instances are made from, the main NIC, the vDC, its
 * policies and the VLB listeners of the stack keyed by load balancer.
 */
public class CreateAutoScalingGroupRequest extends Request {
    private static final long serialVersionUID = -4502355298524033629L;

    private String appId;

    private String groupId;

    private String groupName;

    private String groupResKey;

    private int minSize;

    private int maxSize;

    private int cooldown;

    private int desiredCapacity;

    private String vmTemplateBody;

    private String vmTemplateResKey;

    private String mainNicName;

    private String vDCId;

    private List<Policy> policies;

    private Map<String, List<VLBListener>> vlbListenerInfos;

    public CreateAutoScalingGroupRequest() {
    }

    public CreateAutoScalingGroupRequest(String userID, String userRole) {
        super(userID, userRole);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupResKey() {
        return groupResKey;
    }

    public void setGroupResKey(String groupResKey) {
        this.groupResKey = groupResKey;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public int getDesiredCapacity() {
        return desiredCapacity;
    }

    public void setDesiredCapacity(int desiredCapacity) {
        this.desiredCapacity = desiredCapacity;
    }

    public String getVmTemplateBody() {
        return vmTemplateBody;
    }

    public void setVmTemplateBody(String vmTemplateBody) {
        this.vmTemplateBody = vmTemplateBody;
    }

    public void setVmTemplateResKey(String vmTemplateResKey) {
        this.vmTemplateResKey = vmTemplateResKey;
    }

    public String getMainNicName() {
        return mainNicName;
    }

    public void setMainNicName(String mainNicName) {
        this.mainNicName = mainNicName;
    }

    public String getvDCId() {
        return vDCId;
    }

    public void setvDCId(String vDCId) {
        this.vDCId = vDCId;
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }

    public Map<String, List<VLBListener>> getVlbListenerInfos() {
        return vlbListenerInfos;
    }

    public void setVlbListenerInfos(Map<String, List<VLBListener>> vlbListenerInfos) {
        this.vlbListenerInfos = vlbListenerInfos;
    }
}
