// Stand-in for the platform's task center (another server): the languages of its texts.
package com.huawei.goku.taskcenter.common;

/**
 * The languages of task texts.
 */
public enum LanguageType
{
    ZH_CN,
    EN_US
}
