/*
 * Holds task info in a static concurrent map keyed by task id, with a background thread that drops
 * entries older than five minutes. The size cap applies only when entries are added.
 */
package com.syberel.y1731.util;

import com.huawei.bsp.biz.util.CollectionUtil;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.y1731.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务缓存工具合集
 *
 */
public class TaskCacheUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskCacheUtil.class);

    private static final int MAX_TASK_NUM = 1000;

    private static final int MAX_EXPIRED_TIME = 300000;

    private static final ScheduledExecutorService EXECUTORS = Executors.newSingleThreadScheduledExecutor();

    private static final ConcurrentHashMap<Long, TaskInfo> MAP = new ConcurrentHashMap<>(MAX_TASK_NUM);

    static {
        // Scheduling starts at class load, with the first sweep after one minute and then one
        // every five minutes, so an entry can outlive its limit by up to five minutes.
        EXECUTORS.scheduleAtFixedRate(TaskCacheUtil::clearExpiredCache, 1, 5, TimeUnit.MINUTES);
    }

    private static void clearExpiredCache() {
        long curTime = System.currentTimeMillis();
        // The limit is 300000 ms, five minutes; Math.abs makes a begin time more than five minutes
        // in the future expire as well.
        List<Long> expiredTaskIds = MAP.entrySet().stream()
            .filter(map -> Math.abs(curTime - map.getValue().getBeginTime()) > MAX_EXPIRED_TIME)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
        LOGGER.warn("expiredTaskIds:{}", JsonUtil.toJson(expiredTaskIds));
        expiredTaskIds.forEach(MAP::remove);
    }

    /**
     * 存入任务缓存
     *
     * @param taskId   任务id
     * @param taskInfo 任务详情
     */
    public static void setTaskInfo(long taskId, TaskInfo taskInfo) {
        // The size is checked before insertion, so puts succeed while size is at most 1000; once
        // refused, even an existing id is not updated.
        if (MAP.size() > MAX_TASK_NUM) {
            LOGGER.warn("Number of tasks exceed the max limit");
        } else {
            MAP.put(taskId, taskInfo);
        }
    }

    /**
     * Returns a snapshot copy that later cache changes do not alter.
     */
    public static List<TaskInfo> getAllTaskInfo() {
        return new ArrayList<>(MAP.values());
    }

    public static void delTaskInfo(List<Long> taskIds) {
        if (!CollectionUtil.isEmpty(taskIds)) {
            taskIds.forEach(MAP::remove);
        }
    }
}
