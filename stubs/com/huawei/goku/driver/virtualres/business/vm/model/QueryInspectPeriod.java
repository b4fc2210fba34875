// Stand-in for the platform's infrastructure resource manager (another server): the period a VM
// metric is sampled over.
package com.huawei.goku.driver.virtualres.business.vm.model;

/**
 * The period a VM metric is sampled over.
 */
public enum QueryInspectPeriod
{
    oneday,
    oneweek,
    onemonth,
    oneyear
}
