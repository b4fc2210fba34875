package com.misator.ame.vlb.model.response;

import com.misator.ame.common.response.Response;

/**
 * Response to an update of the listeners a scaling group is bound to.
 */
public class UpdateScalingBindVmResponse extends Response {

    private static final long serialVersionUID = 2739780270319838624L;

    public UpdateScalingBindVmResponse() {
    }
}
