// Stand-in for the scaling service (another server): the status of a scaling group.
package com.misator.ame.scaling.itfc.response;

import com.misator.ame.common.response.Response;

/**
 * The group's status as the engine's resource status value; null once the group is gone.
 */
public class GetScalingGroupStatusResponse extends Response {
    private static final long serialVersionUID = 4198290394022391549L;

    private String resStatus;

    public GetScalingGroupStatusResponse() {
    }

    public String getResStatus() {
        return resStatus;
    }

    public void setResStatus(String resStatus) {
        this.resStatus = resStatus;
    }
}
