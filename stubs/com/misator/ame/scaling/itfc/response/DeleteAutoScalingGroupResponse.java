// Stand-in for the scaling service (another server): the outcome of a group deletion.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group was deleted.
 */
public class DeleteAutoScalingGroupResponse extends Response {
    private static final long serialVersionUID = -122645053894569634L;

    public DeleteAutoScalingGroupResponse() {
    }
}
