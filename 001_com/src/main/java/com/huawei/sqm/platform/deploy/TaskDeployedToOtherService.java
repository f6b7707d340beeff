package com.huawei.sqm.platform.deploy;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

/**
 * A task handed to another service, which calls back the success or failure URL of this
 * service with the task's id when it is done.
 */
public class TaskDeployedToOtherService {
    private int taskId;

    private Map<String, String> originalObjs = new HashMap<>();

    private String okUrl;

    private String failUrl;

    @JsonIgnore
    private Handler handler;

    /**
     * A task.
     *
     * @param originalObjs what the other service is to do
     * @param okUrl URL it calls back on success (with the task id)
     * @param failUrl URL it calls back on failure (with the task id and a message)
     * @param handler told how the task ended
     * @return task (its id is given when it is deployed)
     */
    public static TaskDeployedToOtherService createTask(Map<String, String> originalObjs, String okUrl,
        String failUrl, Handler handler) {
        TaskDeployedToOtherService task = new TaskDeployedToOtherService();
        task.originalObjs = originalObjs == null ? new HashMap<>() : originalObjs;
        task.okUrl = okUrl;
        task.failUrl = failUrl;
        task.handler = handler;
        return task;
    }

    public int getTaskId() {
        return taskId;
    }

    void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public Map<String, String> getOriginalObjs() {
        return originalObjs;
    }

    public String getOkUrl() {
        return okUrl;
    }

    public String getFailUrl() {
        return failUrl;
    }

    @JsonIgnore
    public Handler getHandler() {
        return handler;
    }
}
