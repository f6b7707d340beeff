/*
 * A Runnable that carries one batch of sync data, keyed by CmpVpnOpType with a set of string pairs
 * for each type. When run, it hands the whole batch to LeasedLineRealTimeSyncHandler.syncHandler
 * on whichever thread executes it.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;

import java.util.Map;
import java.util.Set;

import javafx.util.Pair;

/**
 * Thread to Process Msg
 */
public class ProcessHandler implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessHandler.class);

    /**
     * Only the reference is stored, so later changes the caller makes to this map are visible when
     * run executes.
     */
    private final Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncData;
    private final LeasedLineRealTimeSyncHandler realTimeSync;

    /**
     * Constructor
     *
     * @param syncData sync Data
     * @param realTimeSync realTimeSync object
     */
    public ProcessHandler(
        Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncData, LeasedLineRealTimeSyncHandler
        realTimeSync) {
        this.syncData = syncData;
        this.realTimeSync = realTimeSync;
    }

    /**
     * override the method of run
     */
    @Override
    public void run() {
        LOGGER.warn("[InvMsgConsumer] ProcessHandler run.");
        realTimeSync.syncHandler(syncData);
    }
}
