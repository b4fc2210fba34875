/*
 * Holds a scaling policy under the field names of a request body and copies it onto the policy
 * manager's types. transToPolicyInfo fills a caller-supplied PolicyInfo with the scalar fields and
 * turns the two type strings into enum constants. The metric list is kept apart and is only turned
 * into a JSON array by transConfigurationsToJSONArray.
 */
package com.misator.ame.scalinggroup.business.model;

import com.misator.ame.policymanager.itfc.ingroup.model.ActionType;
import com.misator.ame.policymanager.itfc.ingroup.model.AdjustmentType;
import com.misator.ame.policymanager.itfc.ingroup.model.PolicyInfo;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

public class PolicyInfoBody {
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * 描述
	 */
	private String description;
	
	/**
	 * 冷却时间
	 */
	private int coolDown;
	
	/**
	 * 策略的触发类型
	 */
	private String actionType;
	
	/**
	 * AdjustmentType
	 */
	private String stepType;
	
	/**
	 * 收缩步长
	 */
	private int stepValue;
	
	/**
	 * 统计周期
	 */
	private int statisticsPeriod;
	
	/**
	 * 统计次数
	 */
	private int collectionTimes;
	
	/**
	 * 策略指标信息
	 */
	private List<PolicyMetricInfoBody> configurations = new ArrayList<PolicyMetricInfoBody>();

	/**
	 * 默认构造函数
	 */
	public PolicyInfoBody() {
	}

	/**
	 * 构造函数
	 */
	public PolicyInfoBody(String name, String description, int coolDown,
			String actionType, String stepType, int stepValue,
			int statisticsPeriod, int collectionTimes,
			List<PolicyMetricInfoBody> configurations) {
		// Every argument is stored as given. The list is kept by reference, so later changes to
		// the caller's list show here, and a null list replaces the default empty one.
		this.name = name;
		this.description = description;
		this.coolDown = coolDown;
		this.actionType = actionType;
		this.stepType = stepType;
		this.stepValue = stepValue;
		this.statisticsPeriod = statisticsPeriod;
		this.collectionTimes = collectionTimes;
		this.configurations = configurations;
	}
	
	/**
	 * The period and count names cross over: statisticsPeriod becomes the collect interval and
	 * collectionTimes becomes the collect period. The configurations are not copied to policyInfo.
	 */
	public void transToPolicyInfo(PolicyInfo policyInfo)  {
		
		policyInfo.setPolicyName(name);
		policyInfo.setDescription(description);
		policyInfo.setCollectInterval(statisticsPeriod);
		policyInfo.setCollectPeriod(collectionTimes);
		policyInfo.setCoolDown(coolDown);
		// valueOf needs the exact constant name: a name with the wrong case throws
		// IllegalArgumentException, and a null string throws NullPointerException. The setters
		// that already ran before the throw stay applied to policyInfo.
		policyInfo.setActionType(ActionType.valueOf(actionType));
		policyInfo.setAdjustmentType(AdjustmentType.valueOf(stepType));
		policyInfo.setAdjustStep(stepValue);
		
	}
	
	public JSONArray transConfigurationsToJSONArray()  {
		
		// json-lib builds each element from its bean getters, giving objects with compareOperator,
		// metricType, metricValue and statisticType keys.
		return JSONArray.fromObject(this.configurations);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCoolDown() {
		return coolDown;
	}

	public void setCoolDown(int coolDown) {
		this.coolDown = coolDown;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String stepType) {
		this.stepType = stepType;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getStatisticsPeriod() {
		return statisticsPeriod;
	}

	public void setStatisticsPeriod(int statisticsPeriod) {
		this.statisticsPeriod = statisticsPeriod;
	}

	public int getCollectionTimes() {
		return collectionTimes;
	}

	public void setCollectionTimes(int collectionTimes) {
		this.collectionTimes = collectionTimes;
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public List<PolicyMetricInfoBody> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(List<PolicyMetricInfoBody> configurations) {
		this.configurations = configurations;
	}
}
