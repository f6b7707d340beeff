/*
 * Runs tasks on a thread pool and keeps a database row for each one while it runs, so unfinished
 * work can be marked failed later. submitTask gives the task a random id and inserts a RUNNING row
 * holding its comma-joined entity ids and its service's simple name. It then hands the task to a
 * pool of 16 threads with a queue of 5000. If deploy throws, the service's
 * setFailedStateWhenException is called by reflection, and the row is deleted either way.
 * Registering a service schedules a sweep one minute later that marks that service's leftover
 * RUNNING rows failed and deletes them.
 */
package com.syberel.ifit.config.pool;

import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.ifit.config.dao.TaskDao;
import com.syberel.ifit.config.persistence.model.TaskEntity;
import com.syberel.ifit.config.task.GlobalEnableTask;
import com.syberel.ifit.config.task.TaskStatusEnum;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TaskPoolService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskPoolService.class);

    private static final int THREAD_POOL_SIZE = 16;
    private static final int THREAD_POOL_QUEUE_SIZE = 5000;
    private static final String CONFIG_EXECUTOR_NAME = "configExecutor";
    /**
     * Only logs, so a rejected task never runs and its RUNNING row is not deleted by
     * processCommand.
     */
    private static final TaskPoolService.MyRejectedExecutionHandler REJECTED_EXECUTION_HANDLER =
            new TaskPoolService.MyRejectedExecutionHandler();
    /**
     * Static and single-threaded, so every instance's delayed sweeps run one after another on the
     * same thread.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR =
            SQMExecutors.newScheduledThreadPool(1, "TaskService thread pool");

    /**
     * Keyed by class simple name, the same string stored as the task type in each row;
     * setFailedState calls back only into services found here.
     */
    private final Map<String, TaskService> nameToTaskService = new HashMap<>();
    private final ExecutorService executorService = SQMExecutors.newFixedThreadPool(THREAD_POOL_SIZE,
            THREAD_POOL_QUEUE_SIZE, CONFIG_EXECUTOR_NAME, REJECTED_EXECUTION_HANDLER);
    private TaskDao taskDao;

    @Autowired
    public TaskPoolService(TaskDao taskDao) {
        this.taskDao = taskDao;
    }

    public void registerServiceAndClearStates(TaskService taskService) {
        if (taskService == null) {
            LOGGER.warn("null taskService passed to registerServiceAndClearStates, ignore");
            return;
        }

        // putIfAbsent keeps the first instance registered under a simple name, but the sweep below
        // is still scheduled for the instance passed in.
        nameToTaskService.putIfAbsent(taskService.getClass().getSimpleName(), taskService);

        notifySetFailedStateForUnfinishedTasks(taskService);
    }

    private void notifySetFailedStateForUnfinishedTasks(TaskService taskService) {
        // Reschedules itself every minute, with no limit, for as long as the sweep reports
        // failure.
        SCHEDULED_EXECUTOR.schedule(() -> {
            boolean isSuccess = setFailedStateForUnfinishedTasks(taskService);

            if (isSuccess) {
                return;
            }

            notifySetFailedStateForUnfinishedTasks(taskService);
        }, 1L, TimeUnit.MINUTES);
    }

    /**
     * Returns false only on CannotGetJdbcConnectionException, which may also come from
     * setFailedState rethrowing it; any other exception escapes the scheduled lambda, so no retry
     * is scheduled.
     */
    private boolean setFailedStateForUnfinishedTasks(TaskService taskService) {
        boolean setFailedStateForUnfinishedTasksSuccess = false;

        try {
            List<TaskEntity> taskEntities =
                    taskDao.getTaskByStatusAndType(TaskStatusEnum.RUNNING.getValue(),
                            taskService.getClass().getSimpleName());
            List<String> taskIdList = new LinkedList<>();

            for (TaskEntity taskEntity : taskEntities) {
                // For example, "a,b" gives [a, b], and the empty string that submitTask stores for
                // a task without ids gives a one-element list holding "".
                List<String> idList = Arrays.asList(taskEntity.getIdListStr().split(","));
                setFailedState(idList, taskService);
                taskIdList.add(taskEntity.getId());
            }

            // Runs only after every row has been handled, so a JDBC failure partway through
            // deletes nothing and the next retry handles the whole batch again.
            taskDao.deleteByIds(taskIdList);
            setFailedStateForUnfinishedTasksSuccess = true;
        } catch (CannotGetJdbcConnectionException e) {
            LOGGER.error("Cannot get jdbc connection");
        }

        return setFailedStateForUnfinishedTasksSuccess;
    }

    /**
     * Does nothing unless a service with this simple name is registered. The method is looked up
     * by name, and reflection errors are only logged, except a missing JDBC connection, which is rethrown.
     */
    private void setFailedState(List<String> idList, TaskService taskService) {
        if (!nameToTaskService.containsKey(taskService.getClass().getSimpleName())) {
            return;
        }
        Method method;
        try {
            // getMethod finds only public methods, including inherited ones, that take exactly one
            // List parameter.
            method = taskService.getClass()
                                .getMethod(TaskService.SETFAILEDSTATE_FUNC_NAME, TaskService.SETFAILEDSTATE_ARGS);
            method.invoke(taskService, idList);
        } catch (NoSuchMethodException e) {
            LOGGER.error("NoSuchMethodException for methodName setFailedStatus, class : {}", taskService.getClass());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Unwraps the exception thrown inside the invoked method so that a lost connection
            // reaches setFailedStateForUnfinishedTasks and triggers its retry.
            if (e.getCause() instanceof CannotGetJdbcConnectionException) {
                throw (CannotGetJdbcConnectionException) e.getCause();
            }
            LOGGER.error("invoke exception methodName setFailedStatus， class : {}", taskService.getClass(), e);
        }
    }

    private void processCommand(Task task, TaskService taskService) {
        executorService.execute(() -> {
            try {
                taskService.deploy(task);
            } catch (Throwable t) {
                LOGGER.error("uncaught exception in deploy service for task type {}",
                        taskService.getClass().getSimpleName(), t);

                // The list holds the config type first, then the entity ids; a GlobalEnableTask of
                // type T with ids [a, b] gives [T, a, b].
                List<String> idsAndType = new LinkedList<>();

                if (nameToTaskService.containsKey(taskService.getClass().getSimpleName())) {
                    // global enable task
                    if (task instanceof GlobalEnableTask) {
                        String cfgType = ((GlobalEnableTask) task).getTaskCfgType();
                        idsAndType.add(cfgType);
                    }

                    List<String> ids = task.getEntityIdList();
                    if (ids != null) {
                        idsAndType.addAll(ids);
                    }
                    setFailedState(idsAndType, taskService);
                }
            } finally {
                // Runs whether deploy succeeded or failed, so the only rows left RUNNING are those
                // whose run never reached this point.
                taskDao.deleteById(task.getId());
            }
        });
    }


    /**
     * submit task
     *
     * @param task task
     */
    public void submitTask(Task task) {
        if (task == null || task.getCommandService() == null) {
            LOGGER.error("illegal task {}, ignore", task);
            return;
        }

        // Overwrites any id the caller set; processCommand later deletes the row by this id.
        task.setId(String.valueOf(UUID.randomUUID()));
        // Spring's StringUtils.isEmpty(Object) is true only for null or "", so for a list it
        // matches only null; an empty list goes to the second branch, and joining it also gives
        // "".
        TaskEntity taskEntity = StringUtils.isEmpty(task.getEntityIdList()) ? new TaskEntity(task.getId(), "",
                task.getCommandService().getClass().getSimpleName(), TaskStatusEnum.RUNNING.getValue()) :
                new TaskEntity(task.getId(), String.join(",", task.getEntityIdList()),
                        task.getCommandService().getClass().getSimpleName(), TaskStatusEnum.RUNNING.getValue());
        taskDao.insertTask(taskEntity);

        processCommand(task, task.getCommandService());
    }

    private static class MyRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LOGGER.warn("can not handle the thread {} rejected from {}", r.toString(), executor.toString());
        }
    }
}
