// Stand-in for the scaling service (another server): the outcome of setting the status of groups.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the status was set.
 */
public class UpdateGroupStatusResponse extends Response {
    private static final long serialVersionUID = -4530243501953669789L;

    public UpdateGroupStatusResponse() {
    }
}
