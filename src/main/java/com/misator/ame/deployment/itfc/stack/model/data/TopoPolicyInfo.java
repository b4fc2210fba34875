/*
 * Describes one scaling policy for the topology view. That covers its identity, name and
 * description, state, the action it takes and how the adjustment is counted, step size, cooldown,
 * statistics period and collect count, its metric conditions and the raw policy body. Most fields
 * have getter and setter pairs, but policyId, status and policyBody can only be written here.
 * metricInfos holds PolicyMetricInfo conditions, each comparing one metric statistic with a
 * threshold.
 */
package com.misator.ame.deployment.itfc.stack.model.data;

import com.misator.ame.deployment.itfc.stack.model.types.PolicyAdjustmentType;
import com.misator.ame.deployment.itfc.stack.model.types.ScalingPolicyActionType;
import com.misator.ame.deployment.itfc.stack.model.types.ScalingPolicyState;

import java.io.Serializable;
import java.util.List;

/**
 * A scaling policy as an application's topology shows it.
 */
public class TopoPolicyInfo implements Serializable {
    private static final long serialVersionUID = 239087868662211562L;

    private String policyId;

    private String policyName;

    private String description;

    /**
     * The state is the ScalingPolicyState enum, whereas TopoAutoScalingGroup keeps its status as a
     * string.
     */
    private ScalingPolicyState status;

    private ScalingPolicyActionType actionType;

    private PolicyAdjustmentType adjustmentType;

    /**
     * These four int settings default to 0 when never set, so an unset step or cooldown cannot be
     * told apart from an explicit 0.
     */
    private int adjustStep;

    private int cooldown;

    private int statisticsPeriod;

    private int collectTimes;

    /**
     * Null until set. The getter returns the stored list itself, so a caller that changes it
     * changes this policy.
     */
    private List<PolicyMetricInfo> metricInfos;

    /**
     * The policy body is a single string kept alongside the separate fields, and nothing here
     * keeps the two in step.
     */
    private String policyBody;

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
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

    public void setStatus(ScalingPolicyState status) {
        this.status = status;
    }

    public ScalingPolicyActionType getActionType() {
        return actionType;
    }

    public void setActionType(ScalingPolicyActionType actionType) {
        this.actionType = actionType;
    }

    public PolicyAdjustmentType getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(PolicyAdjustmentType adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public int getAdjustStep() {
        return adjustStep;
    }

    public void setAdjustStep(int adjustStep) {
        this.adjustStep = adjustStep;
    }

    public int getCooldown() {
        return cooldown;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public int getStatisticsPeriod() {
        return statisticsPeriod;
    }

    public void setStatisticsPeriod(int statisticsPeriod) {
        this.statisticsPeriod = statisticsPeriod;
    }

    public int getCollectTimes() {
        return collectTimes;
    }

    public void setCollectTimes(int collectTimes) {
        this.collectTimes = collectTimes;
    }

    public List<PolicyMetricInfo> getMetricInfos() {
        return metricInfos;
    }

    public void setMetricInfos(List<PolicyMetricInfo> metricInfos) {
        this.metricInfos = metricInfos;
    }

    public void setPolicyBody(String policyBody) {
        this.policyBody = policyBody;
    }
}
