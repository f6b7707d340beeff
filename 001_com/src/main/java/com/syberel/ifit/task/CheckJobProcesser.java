/*
 * Runs one daemon thread that waits on a shared DelayQueue and removes each queued key from the
 * result map that PendingAllTask exposes through getMap, once that key's delay runs out. putJob is
 * the only path by which keys enter the queue, and PendingAllTask's task runner calls it after it
 * publishes each result. The thread starts when the class is first initialized, for example by the
 * first getInstance call.
 */
package com.syberel.ifit.task;

import com.utraffic.cbb.common.log.UTrafficLogger;
import com.utraffic.cbb.common.log.UTrafficLoggerFactory;

import java.util.Map;
import java.util.concurrent.DelayQueue;

/**
 * SRV6看板结果任务检查进程
 *
 */

public final class CheckJobProcesser {

    private static DelayQueue<Item<String>> queue = new DelayQueue<>();

    private static CheckJobProcesser processer = new CheckJobProcesser();

    private static final UTrafficLogger LOGGER = UTrafficLoggerFactory.getLogger(CheckJobProcesser.class);

    /*** 任务个数 */
    private static final int TASK_SIZE = 5;

    static {
        // Static initializers run in textual order, so queue and LOGGER, which the thread and its
        // handler use, must stay declared above this block.
        final Thread thread = new Thread(new FetchJob());
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LOGGER.warn("check srv6 exception {} : {}", t.getName(), e.getMessage());
            }
        });
        thread.setName("check srv6");
        // As a daemon thread it does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
        LOGGER.warn("---start check all srv6 thread---");
    }

    private CheckJobProcesser() {

    }

    public static CheckJobProcesser getInstance() {
        return processer;
    }

    /**
     * 检查运行结束的所有任务，没有执行完的等待下一次扫描
     *
     */
    public static class FetchJob implements Runnable {

        private final DelayQueue<Item<String>> queue = CheckJobProcesser.queue;

        private final Map<String, TaskResult<?>> allResult = PendingAllTask.getMap();

        @Override
        public void run() {
            // An interrupt is logged and the loop goes on.
            int count = TASK_SIZE;
            while (count > 0) {
                try {
                    // take blocks until the head item's delay has run out.
                    Item<String> item = queue.take();
                    final String uuidWithTaskName = item.getData();
                    allResult.remove(uuidWithTaskName);
                } catch (InterruptedException e) {
                    LOGGER.error("--- {} clean up error.", e.getMessage());
                }
            }
            LOGGER.warn("---end check all srv6 thread---");
        }
    }

    /**
     * 添加一个任务到检查进程
     *
     * @param expireTime 过期时间
     * @param jobName 结果标识
     */
    public void putJob(long expireTime, String jobName) {

        Item<String> item = new Item<>(expireTime, jobName);
        // DelayQueue is unbounded, so offer does not reject the item.
        queue.offer(item);
    }
}
