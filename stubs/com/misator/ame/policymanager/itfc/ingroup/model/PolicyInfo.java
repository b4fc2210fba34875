// Stand-in for the group-policy service (another server): the settings of a scaling policy.
package com.misator.ame.policymanager.itfc.ingroup.model;

import java.io.Serializable;

/**
 * Settings of a scaling policy. collectInterval is the statistics period and collectPeriod the
 * number of periods collected; adjustStep is read as adjustmentType says.
 */
public class PolicyInfo implements Serializable {
    private static final long serialVersionUID = 7390154620811572096L;

    private String policyId;

    private String groupId;

    private String policyName;

    private String description;

    private GroupPolicyState status;

    private ActionType actionType;

    private AdjustmentType adjustmentType;

    private int adjustStep;

    private int collectInterval;

    private int collectPeriod;

    private int coolDown;

    public PolicyInfo() {
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GroupPolicyState getStatus() {
        return status;
    }

    public void setStatus(GroupPolicyState status) {
        this.status = status;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public AdjustmentType getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(AdjustmentType adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public int getAdjustStep() {
        return adjustStep;
    }

    public void setAdjustStep(int adjustStep) {
        this.adjustStep = adjustStep;
    }

    public int getCollectInterval() {
        return collectInterval;
    }

    public void setCollectInterval(int collectInterval) {
        this.collectInterval = collectInterval;
    }

    public int getCollectPeriod() {
        return collectPeriod;
    }

    public void setCollectPeriod(int collectPeriod) {
        this.collectPeriod = collectPeriod;
    }

    public int getCoolDown() {
        return coolDown;
    }

    public void setCoolDown(int coolDown) {
        this.coolDown = coolDown;
    }

    @Override
    public String toString() {
        return "PolicyInfo [policyId=" + policyId + ", groupId=" + groupId + ", policyName=" + policyName
                + ", status=" + status + ", actionType=" + actionType + ", adjustmentType=" + adjustmentType
                + ", adjustStep=" + adjustStep + ", collectInterval=" + collectInterval + ", collectPeriod="
                + collectPeriod + ", coolDown=" + coolDown + "]";
    }
}
