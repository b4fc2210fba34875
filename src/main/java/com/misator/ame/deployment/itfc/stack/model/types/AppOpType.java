package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Operations on an application that are recorded in the application log; stored by name.
 */
public enum AppOpType implements OpType {
    CREATE_APP,
    DELETE_APP,
    MODIFY_APP,
    MODIFY_VM_APP,
    REPAIR_APP,
    START_APP,
    STOP_APP
}
