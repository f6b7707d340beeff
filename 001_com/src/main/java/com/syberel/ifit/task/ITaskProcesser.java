package com.syberel.ifit.task;

/**
 * 任务处理类，每个任务类需要继承该类
 *
 */

public interface ITaskProcesser<T, R> {

    /**
     * 执行一个任务，并将结果返回
     * @param taskParam 每个任务的参数
     * @return 任务执行结果
     */
    TaskResult<R> taskExecute(final T taskParam);
}
