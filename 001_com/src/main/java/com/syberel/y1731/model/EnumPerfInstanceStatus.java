/*
 * Four status values for a performance instance: running, creating, failed and success.
 */
package com.syberel.y1731.model;

public enum EnumPerfInstanceStatus {
    RUNNING,
    CREATING,
    FAILED,
    SUCCESS;
}
