package com.misator.ame.network.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.common.StackResourceInfo;

import java.util.List;
import java.util.Map;

/**
 * portGroup对外提供的接口service
 */
public interface PortGroupInnerService extends ICloudResource
{
    /**
     * 依据资源KEY查询资源
     * @param stackId String 应用ID
     * @param resourceId String 资源ID
     * @param resourceKey String 资源KEY
     * @param resourceName String 资源NAME
     * @return List<StackResourceInfo>  资源信息
     * @throws StackException 栈异常
     */
    List<StackResourceInfo> getResourceByKey(String stackId, String resourceId, String resourceKey,
            String resourceName) throws StackException;

    /**
     * Both the id and the result are plain strings, so the type enforces no format.
     */
    String getRidById(String id) throws StackException;

    /**
     * Returns one untyped map per stored row, so callers must cast each value they read.
     */
    List<Map<String, Object>> getPortgroupDBInfoByApp(String appId) throws StackException;

    /**
     * Removes stored port group records for the given application id.
     */
    void deletePortgroupDBInfoByApp(String appId) throws StackException;

}
