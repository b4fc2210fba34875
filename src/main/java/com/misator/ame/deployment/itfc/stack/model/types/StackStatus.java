package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Status of an application (stack); stored in the database by name and read back with valueOf.
 */
public enum StackStatus {
    PENDING,
    CREATE_IN_PROGRESS,
    CREATE_FAILED,
    REPAIR_IN_PROGRESS,
    REPAIR_FAILED,
    RUNNING,
    START_IN_PROGRESS,
    START_FAILED,
    STOP_IN_PROGRESS,
    STOP_FAILED,
    STOPED,
    UPDATE_IN_PROGRESS,
    DELETE_IN_PROGRESS,
    DELETE_FAILED,
    DELETED,
    EXCEPTION;

    /**
     * The value the status is stored under, the same as its name.
     */
    public String getValue() {
        return name();
    }
}
