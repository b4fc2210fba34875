/*
 * Maps a resource type name to its manager: "Software" and "Script" both give a Software instance,
 * and every other type, null included, gives a plain ResourceBase.
 */
package com.misator.ame.software.business.impl;

/**
 * 创建资源管理器的工厂
 */
public final class ResourceFactory {

    private ResourceFactory() {
    }

    /**
     * 创建资源管理器
     * 
     * @param resourceType
     *            资源类型
     * @return a ResourceBase
     */
    public static ResourceBase createResource(String resourceType) {
        if ("Software".equals(resourceType)) {
            return new Software();
        } else if ("Script".equals(resourceType)) {
            return new Software();
        }

        return new ResourceBase();
    }
}
