/*
 * Selects how user records are looked up: by user ID, by user type, or unfiltered.
 */
package com.misator.ame.user.business.constants;

public enum GetUserDataType
{
    /**
     * 根据用户ID获取
     */
    BYID,
    
    /**
     * 根据用户类型获取
     */
    BYTYPE,
    
    /**
     * 获取所有，不带过滤条件
     */
    ALL;
}
