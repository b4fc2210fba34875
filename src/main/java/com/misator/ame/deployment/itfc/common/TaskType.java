package com.misator.ame.deployment.itfc.common;

/**
 * Kind of an application task: deploying (or repairing) an application, or removing it. Tasks
 * and stacks store it by name.
 */
public enum TaskType {
    SUBSCRIBE,

    UNSUBSCRIBE
}
