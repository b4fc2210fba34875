// Stand-in for the scaling service (another server): whether a scaling group may be deleted now.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * Result 0 when the group may be deleted; otherwise the refusal code with the group name as
 * parameter.
 */
public class IsSGEnabledToDelResponse extends Response {
    private static final long serialVersionUID = -1725396519773739054L;

    public IsSGEnabledToDelResponse() {
    }
}
