/*
 * Polls change records from each registered EMS connection on one scheduled thread and hands every
 * record to all registered listeners. Each EMS entry, keyed by EMS id, holds the connection
 * service and its session ids, and it is polled only while it has a session. Nothing is polled
 * until ini() is called, and preDestroy() shuts the scheduler down.
 */
package com.syberel.app.topo.path;

import com.huawei.sqm.platform.SQMExecutors;
import com.utraffic.cbb.common.sbi.notify.ChangeRecoderMO;
import com.utraffic.cbb.common.sbi.notify.IMessageListener;
import com.utraffic.cbb.ems.adapter.connector.EmsConnectService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 定时读取Message，然后转发给注册的监听器。
 */
public class MessagePuller {
    private static final int INITIAL_DELAY = 100;

    /**
     * Entries are never removed, because remove() drops only a session. An EMS left with no
     * sessions stays in the map and is skipped.
     */
    private final Map<Integer, EMS> emsServiceMap = new ConcurrentHashMap<>();

    private final ScheduledExecutorService timer = SQMExecutors
        .newScheduledThreadPool(1, "pollMsgFromU2K");

    /**
     * The copy-on-write set lets listeners be added or removed during delivery. A running delivery
     * loop sees the set as it was when that loop began.
     */
    private final Set<IMessageListener> messageListeners = new CopyOnWriteArraySet<>();

    @PreDestroy
    public void preDestroy() {
        timer.shutdown();

    }

    /**
     * Each call schedules one more polling task, so ini() should run once.
     */
    public void ini() {
        // Runs every second after a 100-second initial delay. Each record goes to every listener
        // in turn. A runtime exception while polling one EMS ends that EMS's poll for this run
        // only, so later runs continue.
        timer.scheduleAtFixedRate(() -> {
            for (Map.Entry<Integer, EMS> entry : emsServiceMap.entrySet()) {
                try {
                    EMS ems = entry.getValue();
                    if (!ems.hasSessions()) {
                        continue;
                    }
                    List<ChangeRecoderMO> resultList = ems.getService().postList(
                        "/unisight/diagnosis/query_changeRecodermo",
                        null,
                        ChangeRecoderMO.class);
                    if (CollectionUtils.isEmpty(resultList)) {
                        continue;
                    }
                    for (ChangeRecoderMO r : resultList) {
                        for (IMessageListener l : messageListeners) {
                            l.receiveMessage(r);
                        }
                    }
                } catch (RuntimeException e) {
                    // Skip this EMS for this run; the next run polls it again.
                }
            }
        }, INITIAL_DELAY, 1L, TimeUnit.SECONDS);

    }

    public void addListener(IMessageListener listener) {
        messageListeners.add(listener);
    }

    public void reomveListener(IMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * putIfAbsent keeps one EMS per id when adds race. The service is then replaced by this call's
     * service, and the session joins the existing set.
     */
    public void add(int emsId, String sessionID, EmsConnectService service) {
        EMS ems = new EMS();
        EMS pre = emsServiceMap.putIfAbsent(emsId, ems);
        if (pre != null) {
            ems = pre;
        }
        ems.setService(service);
        ems.addSession(sessionID);
    }

    public void remove(int emsId, String sessionID) {
        EMS ems = emsServiceMap.get(emsId);
        if (ems != null) {
            ems.removeSession(sessionID);
        }
    }

    private static class EMS {
        /**
         * This is a concurrent set because sessions can change while the polling thread reads it.
         */
        private final CopyOnWriteArraySet<String> sessions = new CopyOnWriteArraySet<>();

        private EmsConnectService service;

        public void addSession(String sessionId) {
            sessions.add(sessionId);
        }

        public void removeSession(String sessionId) {
            sessions.remove(sessionId);
        }

        public boolean hasSessions() {
            return !sessions.isEmpty();
        }

        public EmsConnectService getService() {
            return service;
        }

        public void setService(EmsConnectService service) {
            this.service = service;
        }
    }
}
