package com.misator.ame.common.types;

/**
 * Types of resources whose pictures are kept (the restype column of ame_res_picture holds the
 * constant's name).
 */
public enum ResourceTypeEnum
{
    /**
     * an application (service) instance
     */
    APPINSTANCE
}
