// Stand-in for the platform's infrastructure resource manager (another server): one QoS setting of
// a load balancer.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;

/**
 * One QoS setting of a load balancer.
 */
public class QosInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String value;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
