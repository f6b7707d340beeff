/*
 * Base for services the pool runs: deploy executes a task, and TaskPoolService locates
 * setFailedStateWhenException by reflection, using the name and parameter types below.
 */
package com.syberel.ifit.config.pool;

import com.huawei.sqm.platform.DependencyCallback;

import java.util.List;

public abstract class TaskService implements DependencyCallback {
    static final String SETFAILEDSTATE_FUNC_NAME = "setFailedStateWhenException";
    static final Class<?>[] SETFAILEDSTATE_ARGS = {List.class};

    public abstract void deploy(Task task);

    public abstract void setFailedStateWhenException(List<String> idList);

    @Override
    public boolean callback(String name) {
        return true;
    }
}
