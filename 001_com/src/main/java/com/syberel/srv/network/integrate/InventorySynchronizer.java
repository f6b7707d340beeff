/*
 * Tells a remote analyzer which inventory resource types changed, by POSTing a JSON array of type
 * ids. submit records a change time for the type id that belongs to a TWAMP, ICMPJITTER or
 * ICMPTRACE test. A timer checks those times every five minutes. It pushes the types whose change
 * is newer than their last sync, at least ten seconds old, and whose last sync is over a minute
 * old. On HTTP 200 the pushed change times become the new sync times.
 */
package com.syberel.srv.network.integrate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.sqm.common.EnumTestType;
import com.utraffic.cbb.common.resthelper.RestfulProxy;
import com.utraffic.cbb.common.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class InventorySynchronizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(InventorySynchronizer.class);
    private static final int RES_TYPE_SIZE = 3;
    /**
     * Change times are written by submit callers while the timer thread reads them, hence the
     * concurrent map. Sync times are read and written in the timer task and the static block only.
     */
    private static final Map<Integer, Long> LAST_CHANGE_TIME = new ConcurrentHashMap<>(RES_TYPE_SIZE);
    private static final Map<Integer, Long> LAST_SYNC_TIME = new HashMap<>(RES_TYPE_SIZE);
    private static final Map<String, Integer> RESTYPE_MAP = new HashMap<>(RES_TYPE_SIZE);

    private static final String DATA_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String HDFS_PUSH_URL = "/rest/perfinvolapanlyservice/v1/analyzer/inventory/push";
    private static final int HTTP_CODE_SUCCESS = 200;
    private static final int PERIOD = 5 * 60 * 1000;
    private static final int SYNC_TIMEOUT = 60 * 1000;
    private static final int CHANGEME_TIMEOUT = 10 * 1000;

    static {
        // Both maps start at the same instant, so lastChangeTime > lastSyncTime fails for every
        // type until submit records a later change.
        long currentTimestmap = System.currentTimeMillis();
        LAST_CHANGE_TIME.put(3020, currentTimestmap);
        LAST_CHANGE_TIME.put(3030, currentTimestmap);
        LAST_CHANGE_TIME.put(3101, currentTimestmap);
        LAST_SYNC_TIME.put(3020, currentTimestmap);
        LAST_SYNC_TIME.put(3030, currentTimestmap);
        LAST_SYNC_TIME.put(3101, currentTimestmap);

        RESTYPE_MAP.put(EnumTestType.TWAMP.getName(), 3020);
        RESTYPE_MAP.put(EnumTestType.ICMPJITTER.getName(), 3030);
        RESTYPE_MAP.put(EnumTestType.ICMPTRACE.getName(), 3101);
    }

    public InventorySynchronizer() {
        Timer timer = new Timer();
        // The timer runs on its own thread, first PERIOD ms after construction and then every
        // PERIOD ms. Every instance built starts its own timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Map<Integer, Long> changeTIME = new HashMap<>(RES_TYPE_SIZE);
                for (Map.Entry<Integer, Long> entry : LAST_CHANGE_TIME.entrySet()) {
                    Integer resTypeID = entry.getKey();
                    Long lastChangeTime = entry.getValue();
                    Long lastSyncTime = LAST_SYNC_TIME.get(entry.getKey());
                    Long currentTime = System.currentTimeMillis();
                    if (LOGGER.isInfoEnabled()) {
                        SimpleDateFormat sdf = new SimpleDateFormat(DATA_FORMAT_PATTERN);
                        LOGGER.info("resTypeID: {}, lastChangeTime: {}, lastSyncTime: {}, currentTime: {}",
                                resTypeID, sdf.format(lastChangeTime), sdf.format(lastSyncTime), sdf.format(currentTime));
                    }
                    // Example with times in seconds: change at 100, last sync at 0, check at 400.
                    // 100 > 0, 400 - 100 = 300 > 10, and 400 - 0 = 400 > 60, so the type is
                    // pushed. A change only 5 s old waits for a later tick.
                    if (lastChangeTime > lastSyncTime && (currentTime - lastChangeTime) > CHANGEME_TIMEOUT
                            && (currentTime - lastSyncTime) > SYNC_TIMEOUT) {
                        changeTIME.put(entry.getKey(), lastChangeTime);
                    }
                }

                if (changeTIME.size() > 0) {
                    List<Integer> resTypeIdList = new ArrayList<>(changeTIME.size());
                    resTypeIdList.addAll(changeTIME.keySet());

                    if (push(resTypeIdList)) {
                        for (Integer resTypeId : resTypeIdList) {
                            // The captured change time is stored, not the current time. A submit
                            // that lands during the push leaves a newer change time, so that type
                            // is pushed again on a later tick. After a failed push nothing is
                            // updated, and the same types are retried.
                            LAST_SYNC_TIME.put(resTypeId, changeTIME.get(resTypeId));
                        }
                    }
                }

            }
        }, PERIOD, PERIOD);
    }

    /**
     * Unknown type names are ignored. Repeated calls only move the change time forward and push
     * nothing directly.
     */
    public void submit(String resType) {
        Integer resTypeId = RESTYPE_MAP.get(resType);
        if (null != resTypeId) {
            LAST_CHANGE_TIME.put(resTypeId, System.currentTimeMillis());
        }
    }

    public boolean push(List<Integer> resTypeIdList) {
        LOGGER.warn("push start resTypeIdList: {}", JsonUtil.toJson(resTypeIdList));
        RestfulParametes restfulParametes = new RestfulParametes();
        restfulParametes.putHttpContextHeader("content-Type", "application/json");
        restfulParametes.setRawData(JsonUtil.toJson(resTypeIdList));
        RestfulResponse resp = null;
        try {
            resp = RestfulProxy.post(HDFS_PUSH_URL, restfulParametes);
        } catch (ServiceException e) {
            LOGGER.error("push error, resTypeIdList: {}", resTypeIdList);
        }

        LOGGER.warn("push end resTypeIdList: {}, status: {}", JsonUtil.toJson(resTypeIdList),
                (resp == null) ? "" : resp.getStatus());
        // True only for status 200. A ServiceException leaves resp null, which gives false.
        return null != resp && resp.getStatus() == HTTP_CODE_SUCCESS;
    }
}
