package com.misator.ame.deployment.itfc.stack.model.types;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Type of an operation that is recorded in the application log; stored by its string form. The
 * operations of an application (AppOpType) are the only ones, so a request read from JSON names
 * one of them.
 */
@JsonDeserialize(as = AppOpType.class)
public interface OpType {
}
