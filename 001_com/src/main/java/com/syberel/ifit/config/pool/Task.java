/*
 * Holds one unit of pool work: the service that runs it, an id that TaskPoolService.submitTask
 * assigns, and the entity ids it touches, which are stored with the task so a failed run can mark
 * them failed.
 */
package com.syberel.ifit.config.pool;

import java.util.List;

public abstract class Task {
    private TaskService commandService;

    private String id;

    //按网络配置的任务，记录下本任务是针对哪些实体的，为了失败回滚使用
    private List<String> entityIdList;

    public TaskService getCommandService() {
        return commandService;
    }

    public String getId() {
        return id;
    }

    public List<String> getEntityIdList() {
        return entityIdList;
    }

    public void setCommandService(TaskService commandService) {
        this.commandService = commandService;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEntityIdList(List<String> entityIdList) {
        this.entityIdList = entityIdList;
    }
}
