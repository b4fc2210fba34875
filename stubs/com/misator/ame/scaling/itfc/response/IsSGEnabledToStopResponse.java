// Stand-in for the scaling service (another server): whether a scaling group may be stopped now.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * enabled and result 0 when the group may be stopped; otherwise the refusal code with the group
 * name as parameter.
 */
public class IsSGEnabledToStopResponse extends Response {
    private static final long serialVersionUID = 3327632378205058130L;

    private boolean enabled;

    public IsSGEnabledToStopResponse() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
