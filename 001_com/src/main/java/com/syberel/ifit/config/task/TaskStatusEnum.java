package com.syberel.ifit.config.task;

/**
 * Status of a configuration task as stored in the task table.
 */
public enum TaskStatusEnum {
    /**
     * the task was taken by the task pool and has not finished
     */
    RUNNING("RUNNING");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
