/*
 * Holds one named sub-task: the processor to run and the parameter it runs with, both fixed at
 * construction.
 */
package com.syberel.ifit.task;

/**
 * 看板子任务
 *
 */
public class PendingTask {

    /**
     * 任务名
     */
    private final String taskName;

    /**
     * 子任务处理类
     */
    private final ITaskProcesser<?, ?> taskProcesser;

    /**
     * 子任务参数
     */
    private final TaskParam taskParam;

    /**
     * The task name also forms the second half of the uuid_taskName key under which PendingAllTask
     * stores this task's result.
     */
    public PendingTask(final String taskName, final ITaskProcesser<?, ?> taskProcesser,
                       final TaskParam taskParam) {
        this.taskName = taskName;
        this.taskProcesser = taskProcesser;
        this.taskParam = taskParam;
    }

    public String getTaskName() {
        return taskName;
    }

    public ITaskProcesser<?, ?> getTaskProcesser() {
        return taskProcesser;
    }

    public TaskParam getTaskParam() {
        return taskParam;
    }
}
