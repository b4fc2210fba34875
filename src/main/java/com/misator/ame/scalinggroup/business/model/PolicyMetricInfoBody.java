/*
 * Holds one policy metric condition as plain strings and an int, filled either through setters or
 * from a PolicyMetricInfo. It turns the condition into a policy manager MetricInfo by enum name
 * lookup. The strings must therefore be exact constant names of ComparisonOperator, MetricType and
 * StatisticType for toMetricInfo to succeed.
 */
package com.misator.ame.scalinggroup.business.model;

import com.misator.ame.deployment.itfc.stack.model.data.PolicyMetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.ComparisonOperator;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricInfo;
import com.misator.ame.policymanager.itfc.ingroup.model.MetricType;
import com.misator.ame.policymanager.itfc.ingroup.model.StatisticType;

public class PolicyMetricInfoBody {
    
    /**
     * 指标类型
     */
    private String metricType;
    
    /**
     * 统计项
     */
    private String statisticType;
    
    /**
     * 比较操作符
     */
    private String compareOperator;
    
    /**
     * 指标阀值
     */
    private int metricValue;
    
    /**
     * 默认构造函数
     */
    public PolicyMetricInfoBody(){
        
    }
    
    /**
     * Stores each enum by its name(). A null comparison operator, metric type or statistic type in
     * metric throws NullPointerException.
     */
    public PolicyMetricInfoBody(PolicyMetricInfo metric) {
        this.compareOperator = metric.getComparisonOperator().name();
        this.metricType = metric.getMetricType().name();
        this.metricValue = metric.getMetricValue();
        this.statisticType = metric.getStatisticType().name();
    }

    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(String metricType) {
        this.metricType = metricType;
    }

    public String getStatisticType() {
        return statisticType;
    }

    public void setStatisticType(String statisticType) {
        this.statisticType = statisticType;
    }

    public String getCompareOperator() {
        return compareOperator;
    }

    public void setCompareOperator(String compareOperator) {
        this.compareOperator = compareOperator;
    }

    public int getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(int metricValue) {
        this.metricValue = metricValue;
    }
    
    /**
     * 
     * <p>
     * 功能：将PolicyMetricInfoBody转换为MetricInfo 
     * </p>
     */
    public MetricInfo toMetricInfo()  {
    	
    	// Each valueOf throws IllegalArgumentException if the stored name has no matching
    	// constant, or NullPointerException if the field was never set. With the no-argument
    	// constructor, every string field starts null.
    	MetricInfo metricInfo  = new MetricInfo();
    	metricInfo.setComparisonOperator(ComparisonOperator.valueOf(compareOperator));
    	metricInfo.setMetricType(MetricType.valueOf(metricType));
    	metricInfo.setStatisticType(StatisticType.valueOf(statisticType));
    	// metricValue becomes the threshold unchanged, or 0 if it was never set.
    	metricInfo.setMetricThreshold(metricValue);  
      
    	return metricInfo;
    }
    
}
