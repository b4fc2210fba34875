package com.misator.ame.deployment.itfc.stack.model.types;

/**
 * Type of an operation that is recorded in the application log; stored by its string form.
 */
public interface OpType {
}
