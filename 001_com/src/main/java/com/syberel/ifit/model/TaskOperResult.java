package com.syberel.ifit.model;

import lombok.Data;

/**
 * Result of a task operation.
 */
@Data
public class TaskOperResult {
    private boolean status;
    private String errorMsg;
    private String taskId;
}
