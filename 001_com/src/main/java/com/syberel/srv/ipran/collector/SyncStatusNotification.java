/*
 * Reports the progress of queued sync tasks to the collector REST endpoint every 15 seconds.
 * InvCollectorService adds each accepted task, and notifyProgress posts the JSON of every queued
 * task on each run. A task is removed once a run has posted it after it reached progress 100.
 */
package com.syberel.srv.ipran.collector;

import com.google.common.collect.Queues;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.util.JsonUtil;
import com.syberel.cbb.common.api.RestSender;

import java.util.Iterator;
import java.util.Queue;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 同步状态通知器
 *
 */
@Component
@EnableScheduling
public class SyncStatusNotification {

    private static final Logger LOGGER = LoggerFactory.getLogger(SyncStatusNotification.class);

    /**
     * A LinkedBlockingDeque, so request threads can add tasks while notifyProgress iterates; its
     * iterator does not fail on concurrent additions.
     */
    private final Queue<InvSyncTask> invSyncTasks = Queues.newLinkedBlockingDeque();

    public void add(InvSyncTask invSyncTask) {
        invSyncTasks.add(invSyncTask);
    }

    public int getQueueSize() {
        return invSyncTasks.size();
    }

    @Scheduled(cron = "0/15 * * * * ?")
    public void notifyProgress() {
        Iterator<InvSyncTask> it = invSyncTasks.iterator();
        while (it.hasNext()) {
            InvSyncTask invSyncTask = it.next();
            // Read before the post, so a task that reaches 100 during the send stays queued and is
            // posted again, in its final state, on the next run.
            boolean finishedBeforeSend = invSyncTask.getProgress() == InvSyncTask.PROGRESS_FINISH;
            try {
                LOGGER.warn("send progress. {}", JsonUtil.toJson(invSyncTask));
                RestSender.postParamWithBody("/rest/trafficinvcollectorservice/v1/collectors/action/sync/progress", invSyncTask);
            } catch (ServiceException e) {
                LOGGER.error("send progress ex. {}", JsonUtil.toJson(invSyncTask), e);
            }
            // A task already at progress 100 before this send attempt is dropped after it, whether
            // or not the post succeeded.
            if(finishedBeforeSend) {
                it.remove();
            }
            LOGGER.warn("notify queueSize={}", getQueueSize());
        }
    }

}
