package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * State of a recorded operation; stored by name.
 */
public enum OpStatus {
    PROCESSING,
    SUCCESS,
    FAILED
}
