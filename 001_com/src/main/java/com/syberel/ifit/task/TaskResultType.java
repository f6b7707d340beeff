package com.syberel.ifit.task;

/**
 * 任务状态
 *
 */
public enum TaskResultType {
    /**
     * 执行状态
     */
    SUCCESS, FAILURE, EXCEPTION
}
