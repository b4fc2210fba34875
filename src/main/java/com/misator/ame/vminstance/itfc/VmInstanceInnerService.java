/*
 * Declares three batch lookups for internal callers on top of ICloudResource. Each takes a list of
 * ids and may fail with StackException.
 */
package com.misator.ame.vminstance.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;

import java.util.List;
import java.util.Map;

/**
 * VmInstance内部服务，用于AME内部访问VmInstance接口
 *
 */
public interface VmInstanceInnerService extends ICloudResource {

    List<String> getResourceKeyIdsByVmIds(List<String> resourceIds) throws StackException;

    Map<String, String> getVmTemplateIDByVmIds(List<String> vmIds) throws StackException;

    /**
     * Unlike the other two lookups, this one also receives the StackEnvironment and returns
     * untyped Object values.
     */
    Map<String, Object> getVMInstanceJSONInStack(List<String> diskIds, StackEnvironment stackEnv)
            throws StackException;
}
