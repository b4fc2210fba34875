/*
 * Extends the generic cloud-resource contract with two batch checks that report, as one response,
 * whether a list of scaling groups may be deleted or stopped.
 */
package com.misator.ame.scalinggroup.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.deployment.itfc.stack.model.response.IsStackCanOperateResponse;

import java.util.List;

public interface IScalingGroupInnerService extends ICloudResource {
    
    IsStackCanOperateResponse isScalingCanDel(List<String> scalingIDs);
    
    IsStackCanOperateResponse isScalingCanStop(List<String> scalingIDs);
}
