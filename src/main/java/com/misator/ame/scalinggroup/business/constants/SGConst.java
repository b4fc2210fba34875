/*
 * Holds the string keys, numeric bounds and polling limits used by scaling group operations and
 * their policies, as public static constants with no behaviour. SG_RESOURCE_NAME, VM_NAME and
 * SP_RESOURCE_NAME all hold "Name", so within any one map they look up the same entry.
 */
package com.misator.ame.scalinggroup.business.constants;

public class SGConst {
	
	/**
	 * Operation names for create, delete, start and stop, compared as exact strings.
	 */
	public static final String SG_CREATE_OP = "create";
	public static final String SG_DELETE_OP = "delete";
	public static final String SG_START_OP = "start";
	public static final String SG_STOP_OP = "stop";
	
	public static final String SG_RESOURCE_NAME = "Name";
	public static final String SG_RESOURCE_DESCRIPRION = "Description";
	public static final String SG_RESOURCE_PROPERTIES = "Properties";
	public static final String SG_RESOURCE_MAXSIZE = "MaxSize";
	public static final String SG_RESOURCE_MINSIZE = "MinSize";
	public static final String SG_RESOURCE_DESIREDCAPACITY = "DesiredCapacity";
	public static final String SG_RESOURCE_COOLDOWN = "Cooldown";
	public static final String SG_RESOURCE_VMID = "VmTemplateID";
	public static final String VM_NAME = "Name";
	
	public static final String SP_RESOURCES = "ScalingPolicies";
	public static final String SP_METRIC_CONDITION = "MetricCondition";
	public static final String SP_RESOURCE_NAME = "Name";
	public static final String SP_RESOURCE_DESCRIPTION = "Description";
	public static final String SP_METRIC_INTERVAL = "StatisticsPeriod";
	public static final String SP_METRIC_PERIOD = "CollectionTimes";
	public static final String SP_METRIC_CONFIG = "Configurations";
	public static final String SP_METRIC_TYPE = "MetricType";
	public static final String SP_METRIC_VALUE = "MetricValue";
	public static final String SP_METRIC_OPERATOR = "CompareOperator";
	public static final String SP_METRIC_STATISTIC_TYPE = "StatisticType";
	public static final String SP_ACTION = "Action";
	public static final String SP_ACTION_TYPE = "ActionType";
	public static final String SP_ACTION_AJUSTSTEP = "AdjustStep";
	public static final String SP_ACTION_AJUSTSTEP_TYPE = "StepType";
	public static final String SP_ACTION_AJUSTSTEP_VALUE = "StepValue";
	/**
	 * Differs in case from SG_RESOURCE_COOLDOWN ("Cooldown"), so the two keys do not match each
	 * other in a case-sensitive map.
	 */
	public static final String SP_COOLDOWN = "CoolDown";
	/**
	 * Bounds: max size and min size each range from 1 to 200, and cooldown from 0 to 30; desired
	 * capacity has only a lower bound here.
	 */
	public static final int SG_MAXSIZE_MAX = 200;
	public static final int SG_MAXSIZE_MIN = 1;
	public static final int SG_MINSIZE_MAX = 200;
	public static final int SG_MINSIZE_MIN = 1;
	public static final int SG_COOLDOWN_MIN = 0;
	public static final int SG_COOLDOWN_MAX = 30;
	public static final int SG_DESIRED_CAPACITY_MIN = 1;
	
	// 轮询时间定义
	public static final int SG_CREATE_EACH_TIMEOUT = 10000;
	/**
	 * Each total is a whole multiple of its per-poll value: 1260 for create, and 180 for start,
	 * stop and delete. ADDITIONAL_SG_CREATE_TIMEOUT equals those last three totals.
	 */
	public static final int SG_CREATE_TOTAL_TIMEOUT = 12600000;
	public static final int ADDITIONAL_SG_CREATE_TIMEOUT = 1800000;
	public static final int SG_START_EACH_TIMEOUT = 10000;
	public static final int SG_START_TOTAL_TIMEOUT = 1800000;
	public static final int SG_STOP_EACH_TIMEOUT = 10000;
	public static final int SG_STOP_TOTAL_TIMEOUT = 1800000;
	public static final int SG_DELETE_EACH_TIMEOUT = 10000;
	public static final int SG_DELETE_TOTAL_TIMEOUT = 1800000;
	
	// 轮询时间在配置文件中的key
	public static final String SG_CREATE_TIMEOUT = "max_query_create_sg_timeout";
	/**
	 * Configuration keys for the polling limits, one for each of create, start, stop and delete.
	 */
	public static final String SG_START_TIMEOUT = "max_query_start_sg_timeout";
	public static final String SG_STOP_TIMEOUT = "max_query_stop_sg_timeout";
	public static final String SG_DELETE_TIMEOUT = "max_query_delete_sg_timeout";
	
	

}
