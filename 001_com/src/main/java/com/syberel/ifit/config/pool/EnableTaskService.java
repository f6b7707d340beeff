/*
 * Contract for a deploy step: deploy a task while skipping the given failed node ids, and set a
 * failed state for ids after an exception.
 */
package com.syberel.ifit.config.pool;

import com.syberel.ifit.config.task.GlobalEnableTask;

import java.util.List;

public abstract class EnableTaskService {


    public abstract void deploy(GlobalEnableTask globalEnableTask, List<String> failedIds);

    /**
     * @param idList 节点id列表
     */
    public abstract void setFailedStateWhenException(List<String> idList);
}
