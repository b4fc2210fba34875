package com.misator.ame.vlb.model.request;

import java.io.Serializable;

/**
 * Request to update the load balancer listeners a scaling group is bound to.
 */
public class UpdateScalingBindVlbRequest implements Serializable {

    private static final long serialVersionUID = 7223802995589467005L;

    public UpdateScalingBindVlbRequest() {
    }
}
