/*
 * Enumerates the four task states: pending, processing, succeeded and failed.
 */
package com.misator.ame.application.business.constants;

public enum TaskStatus {
    PENDING,
    PROCESSING,
    SUCCEED,
    FAILED,
}
