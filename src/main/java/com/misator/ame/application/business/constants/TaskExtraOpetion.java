/*
 * Lists extra task options; SAFE_DELETE is the only constant.
 */
package com.misator.ame.application.business.constants;

/**
 * 任务的一些附加属性
 */
public enum TaskExtraOpetion {
    SAFE_DELETE,
}
