/*
 * Scope at which a permission check is made: whole system, a domain, or a user group.
 */
package com.misator.ame.user.business.constants;

public enum AuthorizeType
{
    /**
     * 系统级授权
     */
    SYSTEM,
    
    /**
     * 域级别授权
     */
    DOMAIN,
    
    /**
     * 用户组级别授权
     */
    ORG
}
