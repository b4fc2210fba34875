/*
 * Declares bulk operations across stacks: start all, stop all, and describe the PVM deployment
 * state. The first two take a request object, the last takes none, and each returns its own
 * response type.
 */
package com.misator.ame.application.business.itfc;

import com.misator.ame.deployment.itfc.stack.model.request.StartAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.request.StopAllStacksRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescPVMDeployStateResp;
import com.misator.ame.deployment.itfc.stack.model.response.StartAllStacksResponse;
import com.misator.ame.deployment.itfc.stack.model.response.StopAllStacksResponse;

public interface AllAppServiceProcessor {


    StartAllStacksResponse startAllStacks(StartAllStacksRequest allStacksRequest);
    StopAllStacksResponse stopAllStacks(StopAllStacksRequest stopAllStacksRequest);

    DescPVMDeployStateResp descPVMDeployState();
}
