// Stand-in for the platform's task center (another server): how a parent task ends from its sub
// tasks.
package com.huawei.goku.taskcenter.common;

/**
 * How a parent task ends from its sub tasks.
 */
public enum TaskCenterStatusPolicy
{
    END_BY_ALL_SUB
}
