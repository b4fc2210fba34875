// Stand-in for the platform's task center (another server): the modules that register tasks with
// it.
package com.huawei.goku.taskcenter.common;

/**
 * The modules that register tasks.
 */
public enum InnerModule
{
    AME
}
