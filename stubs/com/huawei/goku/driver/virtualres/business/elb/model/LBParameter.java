// Stand-in for the platform's infrastructure resource manager (another server): the parameters of a
// load balancer.
package com.huawei.goku.driver.virtualres.business.elb.model;

import java.io.Serializable;
import java.util.List;

/**
 * The parameters of a load balancer.
 */
public class LBParameter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<QosInfo> qosInfo;

    public List<QosInfo> getQosInfo()
    {
        return qosInfo;
    }

    public void setQosInfo(List<QosInfo> qosInfo)
    {
        this.qosInfo = qosInfo;
    }
}
