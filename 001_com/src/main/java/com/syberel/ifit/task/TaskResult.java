/*
 * Immutable outcome of one sub-task: its status, its value, which may be null, and the name of the
 * task that produced it.
 */
package com.syberel.ifit.task;

/**
 * 任务结果
 *
 */
public class TaskResult<R> {

    /**
     * 任务执行状态
     */
    private final TaskResultType taskResultType;

    /**
     * Null in every EXCEPTION result that PendingAllTask builds itself, including the NoTask and
     * NoUuid markers.
     */
    private final R returnValue;

    private final String taskName;

    public TaskResult(final TaskResultType taskResultType, final R returnValue, final String taskName) {
        this.taskResultType = taskResultType;
        this.returnValue = returnValue;
        this.taskName = taskName;
    }

    public TaskResultType getTaskResultType() {
        return taskResultType;
    }

    public String getTaskName() {
        return taskName;
    }

    public R getReturnValue() {
        return returnValue;
    }

    @Override
    public String toString() {
        return "TaskResult{ "
            + "taskName=" + taskName
            + ", taskResultType=" + taskResultType
            + ", returnValue=" + returnValue
            + '}';
    }

}
