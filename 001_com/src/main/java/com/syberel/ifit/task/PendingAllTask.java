/*
 * Runs a query's sub-tasks in parallel on one shared pool and hands their results back one at a
 * time per uuid. The code expects this order of calls: registerJob with the task map, initTask for
 * the uuid's result queue, putTask for each PendingTask, then getTask until every result has been
 * taken. Each finished task puts its result into the uuid's queue and into allResult, and it
 * schedules the allResult key for removal through CheckJobProcesser. All state is static and is
 * shared across uuids and threads.
 */
package com.syberel.ifit.task;

import com.utraffic.cbb.common.util.JsonUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 并发线程池，每个uuid对应一个阻塞队列
 */
public final class PendingAllTask {

    /** 线程池 */
    private static final PendingAllTask THREAD_POOL = new PendingAllTask();

    /** 任务个数 */
    private static final int TASK_SIZE = 5;

    private static final Logger LOGGER = LoggerFactory.getLogger(PendingAllTask.class);

    private static final int THREAD_COUNTS = Runtime.getRuntime().availableProcessors();

    /**
     * Core and maximum pool size both equal the processor count, and at most five tasks wait here.
     * Once every thread is busy and this queue is full, execute rejects further tasks with
     * RejectedExecutionException under the default policy.
     */
    private static BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<>(TASK_SIZE);

    /**
     * Passed as the expiry to CheckJobProcesser.putJob for each stored result.
     */
    private static final int EXPIRE_TIME = 60;

    private static final int KEEP_ALIVE_TIME = 60;

    private static ExecutorService taskExecutor = new ThreadPoolExecutor(THREAD_COUNTS, THREAD_COUNTS,
        KEEP_ALIVE_TIME, TimeUnit.SECONDS, taskQueue);

    /**
     * 记录每次查询提交的任务类名，key为uuid，value为task名和task
     */
    private static ConcurrentHashMap<String, Map<String, PendingTask>> pendingTaskMap = new ConcurrentHashMap<>();

    /** 返回结果集合，key为uuid */
    private static Map<String, BlockingQueue<TaskResult<?>>> resultMap = new ConcurrentHashMap<>();

    /** 已取走的结果个数，key为uuid */
    private static Map<String, Integer> takenCountMap = new ConcurrentHashMap<>();

    /** 所有任务结果，key为uuid和taskName的组合 */
    private static Map<String, TaskResult<?>> allResult = new ConcurrentHashMap<>();

    private PendingAllTask() {

    }

    public static PendingAllTask getInstance() {
        return THREAD_POOL;
    }

    public static Map<String, TaskResult<?>> getMap() {
        return allResult;
    }

    /**
     * 运行一个子任务，并后执行结果并放入阻塞队列中
     * @param <T> 任务类型
     * @param <R> 返回值类型
     */
    private static class PendingOneTask<T, R> implements Runnable {

        PendingTask pendingTask;

        private final String uuid;

        private final BlockingQueue<TaskResult<?>> resultQueue;

        private final CheckJobProcesser checkJobProcesser = CheckJobProcesser.getInstance();

        PendingOneTask(final PendingTask pendingTask, final String uuid, final BlockingQueue<TaskResult<?>> resultQueue) {
            this.pendingTask = pendingTask;
            this.uuid = uuid;
            this.resultQueue = resultQueue;
        }

        @Override
        public void run() {
            final ITaskProcesser<T, R> taskProcesser = (ITaskProcesser<T, R>) pendingTask.getTaskProcesser();
            // This default is what gets published if taskExecute throws anything other than
            // ClassCastException: EXCEPTION with a null value. The exception then still propagates.
            TaskResult<R> result = new TaskResult<>(TaskResultType.EXCEPTION, null, pendingTask.getTaskName());
            try {
                result = taskProcesser.taskExecute((T) pendingTask.getTaskParam());
            } catch (ClassCastException e) {
                LOGGER.error("{} task result exception {}", pendingTask.getTaskName(), e.getMessage());
                result = new TaskResult<>(TaskResultType.EXCEPTION, null, pendingTask.getTaskName());
            } finally {
                // Each uuid's queue holds five results, so add throws IllegalStateException for a
                // sixth.
                resultQueue.add(result);
                allResult.put(uuid + "_" + pendingTask.getTaskName(), result);
                LOGGER.warn("{} task result is{}", pendingTask.getTaskName(), JsonUtil.toJson(result));
                // The key is the uuid, an underscore and the task name, for example
                // abc_VpnStatisticsTask; the same key is queued so the checker thread can drop it
                // later.
                checkJobProcesser.putJob(EXPIRE_TIME, uuid + "_" + pendingTask.getTaskName());
            }
        }
    }

    /**
     * 获取阻塞队列中的数据
     * @param uuid 每次查询的唯一标识
     * @return 结果
     */
    public TaskResult<?> getTaskDetail(final String uuid) {
        // Precondition: initTask has already run for this uuid, since get would otherwise return
        // null; getTask checks this. poll does not wait, so a result that is still being computed
        // gives NoTask.
        final TaskResult<?> taskResult = resultMap.get(uuid).poll();
        // Once each registered task has handed over its result, the uuid is forgotten and a later
        // poll gets "NoUuid".
        if (null != taskResult && pendingTaskMap.containsKey(uuid)
            && takenCountMap.merge(uuid, 1, Integer::sum) >= pendingTaskMap.get(uuid).size()) {
            // Example: with three registered tasks, the third successful poll brings the count to
            // 3 and clears all three maps for the uuid. A uuid that was never registered through
            // registerJob is never counted or cleared here.
            takenCountMap.remove(uuid);
            pendingTaskMap.remove(uuid);
            resultMap.remove(uuid);
        }
        return null == taskResult
            ? new TaskResult<>(TaskResultType.EXCEPTION, null, "NoTask") :
            taskResult;
    }

    /**
     * 初始化任务队列
     * @param uuid 每次查询的唯一标识
     */
    public BlockingQueue<TaskResult<?>> initTask(final String uuid) {
        // For a known uuid this returns the existing queue, so a second call shares that queue;
        // otherwise it creates a queue of capacity TASK_SIZE.
        if (resultMap.containsKey(uuid)) {
            return resultMap.get(uuid);
        }
        resultMap.put(uuid, new ArrayBlockingQueue<>(TASK_SIZE));
        return resultMap.get(uuid);
    }

    /**
     * 往线程池中提交任务
     * @param pendingTask 指定任务及其参数
     * @param sessionId 查询id
     * @param resultQueue 查询id对应的阻塞队列，存放查询结果
     */
    public <T, R> void putTask(final PendingTask pendingTask, final String sessionId,
                               final BlockingQueue<TaskResult<?>> resultQueue) {
        final PendingOneTask<T, R> task = new PendingOneTask<>(pendingTask, sessionId, resultQueue);
        taskExecutor.execute(task);
    }

    /**
     * 获取一个任务的返回值
     * @param uuid 每次查询的唯一标识
     * @return 对应返回值
     */
    public TaskResult<?> getTask(final String uuid) {
        if (!resultMap.containsKey(uuid)) {
            LOGGER.error("uuid:{}, is not in srv6 dashBoard map!!!", uuid);
            return new TaskResult<>(TaskResultType.EXCEPTION, null, "NoUuid");
        }
        return getTaskDetail(uuid);
    }

    /**
     * 登记任务类，提交一次多线程并行任务，需要注册一个
     * @param uuid 每次查询的唯一标识
     * @param map 指定需要提交的任务及任务参数
     */
    public void registerJob(final String uuid, final Map<String, PendingTask> map) {
        // A second registration for a uuid keeps the first map and only logs, so the completion
        // count in getTaskDetail uses the first map's size.
        if (pendingTaskMap.putIfAbsent(uuid, map) != null) {
            LOGGER.error("the tasks has been submitted, uuid is {}:", uuid);
        }
    }
}
