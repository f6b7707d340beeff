/*
 * Accepts inventory sync requests and runs them in the background. At startup every ResSyncHandler
 * bean is registered under its resource type. sync resolves the request's owner and type to a
 * handler, queues handler.sync on the sync executor, registers the task with
 * SyncStatusNotification for progress reports, and answers at once with the task id and current
 * error code. The worker and the notifier hold the same InvSyncTask: the worker updates it while
 * the notifier reads it.
 */
package com.syberel.srv.ipran.collector;

import com.google.common.collect.Maps;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.sqmipranservice.model.InvSyncReq;
import com.syberel.sqmipranservice.model.InvSyncResp;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 库存采集服务
 *
 */
@Component("collectorService")
public class InvCollectorService {

    private static final int INV_SYNC_TASK_MAX_SIZE = 10;

    private static final Logger LOGGER =
            LoggerFactory.getLogger(InvCollectorService.class);

    private static final int SYNC_THREAD_NUM = 1;

    @Autowired
    private SyncStatusNotification syncStatusNotification;

    /**
     * Built with SYNC_THREAD_NUM, INV_SYNC_TASK_MAX_SIZE and a handler that throws on rejection,
     * so a refused task surfaces as the RejectedExecutionException caught in sync.
     */
    private final ExecutorService syncExecutor = SQMExecutors
            .newFixedThreadPool(SYNC_THREAD_NUM, INV_SYNC_TASK_MAX_SIZE, "InvSync",
                    new MyRejectedExecutionHandler());

    private final Map<EnumInvResType, ResSyncHandler> resType2SyncHandlers = Maps.newHashMap();

    @Autowired
    public void setResSyncHandlers(List<ResSyncHandler> resSyncHandlers) {
        for (ResSyncHandler resSyncHandler : resSyncHandlers) {
            LOGGER.warn("ResSyncHandler register: invResType={}, resSyncHandler={}",
                    resSyncHandler.supportInvResType(), resSyncHandler);
            // Keyed by each handler's own type; a second handler for the same type replaces the
            // first.
            resType2SyncHandlers.put(resSyncHandler.supportInvResType(), resSyncHandler);
        }
    }

    /**
     * 同步库存
     *
     * @param req 同步请求
     * @return 同步响应
     */
    public InvSyncResp sync(InvSyncReq req) {
        LOGGER.warn("sync receive. req={}", JsonUtil.toJson(req));
        ResSyncHandler resSyncHandler = resType2SyncHandlers
                .get(EnumInvResType.valueOf(req.getOwner(), req.getSyncResType()));
        if (resSyncHandler == null) {
            LOGGER.error("not support res type. owner={}, syncResType={}", req.getOwner(),
                    req.getSyncResType());
            InvSyncResp resp = new InvSyncResp();
            resp.setErrorcode(InvSyncTask.ERRCODE_FAIL);
            LOGGER.warn("sync return failed. resp={}", JsonUtil.toJson(resp));
            return resp;
        }

        InvSyncTask invSyncTask = new InvSyncTask(req);
        try {
            // The task object is shared: the worker thread writes its progress and error code
            // while the response below and the notifier read them.
            syncExecutor.execute(() -> resSyncHandler.sync(invSyncTask));
        } catch (RejectedExecutionException e) {
            LOGGER.error("sync task rejected. queueSize={}", syncStatusNotification.getQueueSize(),
                    e);
            InvSyncResp resp = new InvSyncResp();
            resp.setErrorcode(InvSyncTask.ERRCODE_FAIL);
            LOGGER.warn("sync return failed. resp={}", JsonUtil.toJson(resp));
            return resp;
        }

        // Added only after the executor has accepted the task, so rejected requests never get
        // progress posts.
        syncStatusNotification.add(invSyncTask);

        // The error code is read at this moment; by then the worker may already have changed it
        // from the running code.
        InvSyncResp resp = toResp(invSyncTask);
        LOGGER.warn("sync return. resp={}", JsonUtil.toJson(resp));
        return resp;
    }

    private InvSyncResp toResp(InvSyncTask invSyncTask) {
        InvSyncResp resp = new InvSyncResp();
        resp.setTaskUuid(invSyncTask.getTaskUuid());
        resp.setErrorcode(invSyncTask.getErrcode());
        return resp;
    }

}
