/*
 * Caches RTP test results by test type and test id, each in an RTPResultVo built with queueLen.
 * addTest registers a test, addResult appends only to a registered test, and getResult reads one,
 * returning null when the type or id is unknown. ini starts two repeating timer tasks: every 3
 * seconds clearRtpTest drops tests whose last time is older than rtpTimeOut and sends a delete
 * request for each, and every minute aliveRTP posts the ids still cached for each test type.
 */
package com.syberel.app.network.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.app.network.vo.RTPResultVo;
import com.syberel.cbb.common.api.RestSender;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTP测试结果缓存，定时保活并清理超时测试
 *
 */
public class RTPService {
    private static final Logger LOGGER = LoggerFactory.getLogger(RTPService.class);
    /**
     * Outer key is the test type, inner key the test id; concurrent maps let the timer tasks
     * iterate and remove entries while callers add tests and results.
     */
    private final ConcurrentMap<EnumTestType, ConcurrentMap<Long, RTPResultVo>> rtpResultMap =
            new ConcurrentHashMap<>(0);

    private final ScheduledExecutorService timer = SQMExecutors.newScheduledThreadPool(1, "RTP Timer");

    /**
     * Capacity given to each new RTPResultVo; changing it affects only tests added afterwards.
     */
    private int queueLen = 100;

    /**
     * Milliseconds since a test's last time before it is dropped, 60 000 ms by default.
     */
    private long rtpTimeOut = 60 * 1000L;

    public void ini() {
        // Each call schedules both tasks again, so calling ini twice runs every task twice.
        timer.scheduleAtFixedRate(this::clearRtpTest, 3, 3, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(this::aliveRTP, 1, 1, TimeUnit.MINUTES);
    }

    public List<Object> getResult(EnumTestType testType, long testId) {
        ConcurrentMap<Long, RTPResultVo> map = rtpResultMap.get(testType);
        if (map == null) {
            LOGGER.info("has not rtpresult testtype is {}", testType);
            return null;
        }
        RTPResultVo vo = map.get(testId);
        if (vo == null) {
            LOGGER.info("has not rtpresult testtype is {},testid is {}", testType, testId);
            return null;
        }
        return vo.getResult();
    }

    void addTest(EnumTestType testType, long testId) {
        ConcurrentMap<Long, RTPResultVo> map = rtpResultMap.get(testType);
        if (map == null) {
            map = new ConcurrentHashMap<>(0);
            // If another thread registered this test type first, its map is used, so results never
            // end up in two maps.
            ConcurrentMap<Long, RTPResultVo> preMap = rtpResultMap.putIfAbsent(testType, map);
            if (preMap != null) {
                map = preMap;
            }
        }

        RTPResultVo vo = map.get(testId);
        if (vo == null) {
            vo = new RTPResultVo(queueLen);
            // An existing RTPResultVo is kept, so repeating addTest for a registered test leaves
            // it unchanged.
            map.putIfAbsent(testId, vo);
        }
    }

    /**
     * Results for a test type or id not registered through addTest are logged and dropped.
     */
    public void addResult(EnumTestType testType, long testId, Object obj) {
        ConcurrentMap<Long, RTPResultVo> map = rtpResultMap.get(testType);
        if (map == null) {
            LOGGER.error("rtpResultMap.get({}) is null", testType.getName());
            return;
        }
        RTPResultVo vo = map.get(testId);
        if (vo == null) {
            LOGGER.error("map.get({}) is null", testId);
            return;
        }
        vo.addResult(obj);
    }

    private void clearRtpTest() {
        for (Map.Entry<EnumTestType, ConcurrentMap<Long, RTPResultVo>> outEntry : rtpResultMap.entrySet()) {
            Iterator<Map.Entry<Long, RTPResultVo>> inIt = outEntry.getValue().entrySet().iterator();
            while (inIt.hasNext()) {
                Map.Entry<Long, RTPResultVo> inEntry = inIt.next();
                // With the default 60 000 ms, a test last touched 61 seconds ago is removed on the
                // next 3-second run.
                if (System.currentTimeMillis() - inEntry.getValue().getLastTime() > rtpTimeOut) {
                    LOGGER.info("rtp timeout testtype:{},testid:{}", outEntry.getKey(), inEntry.getKey());
                    try {
                        RestSender.delete("/rest/svc/sqm_network/v1/testmgr/rtptest/" + outEntry.getKey() + "/" +
                                inEntry.getKey(), null);
                    } catch (ServiceException e) {
                        LOGGER.error("batchDeleteTest error", e);
                    }
                    // The entry is removed even when the delete request failed, so that delete is
                    // not tried again.
                    inIt.remove();
                }
            }
        }
    }

    private void aliveRTP() {
        for (Map.Entry<EnumTestType, ConcurrentMap<Long, RTPResultVo>> entry : rtpResultMap.entrySet()) {
            Set<Long> keySet = entry.getValue().keySet();
            // Types with no cached tests send no request; type entries themselves are never
            // removed.
            if (keySet.isEmpty()) {
                continue;
            }
            Map<String, Object> param = new HashMap<>(0);
            // Sends the ids cached at this moment; tests added during the post wait for the next
            // minute.
            param.put("testIdArray", keySet.toArray(new Long[0]));
            try {
                RestSender.post("/rest/svc/sqm_network/v1/testmgr/alive/" + entry.getKey(), param);
            } catch (ServiceException e) {
                LOGGER.error("alive error", e);
            }
        }
    }

    public void setQueueLen(int queueLen) {
        this.queueLen = queueLen;
    }

    public void setRtpTimeOut(long rtpTimeOut) {
        this.rtpTimeOut = rtpTimeOut;
    }
}
