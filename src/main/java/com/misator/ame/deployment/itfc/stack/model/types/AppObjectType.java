package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Kind of object an application log entry is about; stored by name.
 */
public enum AppObjectType {
    VM
}
