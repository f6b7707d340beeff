package com.huawei.sqm.platform.deploy;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.syberel.cbb.common.api.RestSender;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Deploys tasks to other services and keeps them until the other service calls back: each task
 * gets an id, the batch is POSTed (a JSON array of {taskId, originalObjs, okUrl, failUrl}), and
 * the call-back of a task's id runs its handler once.
 */
@Component
public class CallBackTaskService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CallBackTaskService.class);

    private final AtomicInteger nextId = new AtomicInteger();

    private final Map<Integer, TaskDeployedToOtherService> pending = new ConcurrentHashMap<>();

    /**
     * Deploys tasks; when the other service cannot take them, each task fails at once.
     *
     * @param url URL of the other service
     * @param tasks tasks
     */
    public void deploy(String url, List<TaskDeployedToOtherService> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        for (TaskDeployedToOtherService task : tasks) {
            task.setTaskId(nextId.incrementAndGet());
            pending.put(task.getTaskId(), task);
        }
        try {
            RestSender.postParamWithBody(url, tasks);
        } catch (ServiceException | RuntimeException e) {
            LOGGER.error("Deploy of {} tasks to {} failed: {}", tasks.size(), url, e.getMessage());
            for (TaskDeployedToOtherService task : tasks) {
                handFail(task.getTaskId(), e.getMessage());
            }
        }
    }

    /**
     * The other service reports a task done.
     *
     * @param taskId task id
     */
    public void handOk(int taskId) {
        TaskDeployedToOtherService task = pending.remove(taskId);
        if (task == null) {
            LOGGER.warn("Unknown or finished task {}", taskId);
            return;
        }
        if (task.getHandler() != null) {
            task.getHandler().handOk();
        }
    }

    /**
     * The other service reports a task failed.
     *
     * @param taskId task id
     * @param errorMsg its message
     */
    public void handFail(int taskId, String errorMsg) {
        TaskDeployedToOtherService task = pending.remove(taskId);
        if (task == null) {
            LOGGER.warn("Unknown or finished task {}", taskId);
            return;
        }
        if (task.getHandler() != null) {
            task.getHandler().handFail(errorMsg);
        }
    }
}
