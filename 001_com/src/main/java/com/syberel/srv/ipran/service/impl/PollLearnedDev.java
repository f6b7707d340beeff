/*
 * Pulls devices learned by the network from a stream topic and registers the NodeB ones as
 * self-learned NodeBs. ini starts a DataPollFun on its own executor. The poller waits for a 5G
 * licence, subscribes to the topic, and then loops forever. It collects parsed devices in a map
 * keyed by IP and flushes them to IPRanOperateService about once a minute. The map and the timer
 * are local to one run and touched only by its thread.
 */
package com.syberel.srv.ipran.service.impl;

import com.huawei.cloudsop.odaehelper.api.conn.stream.StreamEvent;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.ipran.NodeB;
import com.huawei.sqm.platform.SQMExecutors;
import com.syberel.app.topo.util.CheckSceneUtil;
import com.utraffic.cbb.calculation.sdk.util.ODAEKafkaConsumer;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.experimental.Accessors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * PollLearnedDev
 *
 */
public class PollLearnedDev {
    private static final String TYPE_NODEB = "NODEB";

    /**
     * Minimum gap in milliseconds between flushes of collected devices.
     */
    private static final long CALC_PERIOD = 60000L;

    private static final Logger LOGGER = LoggerFactory.getLogger(PollLearnedDev.class);

    private static final int SLEEP_TIME = 2;

    private static final int TIMEOUT = 5;

    @Autowired
    @Lazy
    private IPRanOperateService ipranOperateService;

    /**
     * ini
     */
    public void ini() {  //NOSONAR
        ExecutorService executor = SQMExecutors.newFixedThreadPool(1,  // NOSONAR
            "PollDataThreadPool");
        // The injected service is handed to the poller, which uses it only when flushing NodeBs.
        executor.execute(new DataPollFun(executor, ipranOperateService));
    }

    /**
     * 拉取自学习nodeb
     *
     */
    private static class DataPollFun implements Runnable {
        private final ODAEKafkaConsumer consumer = new ODAEKafkaConsumer();
        private final ExecutorService executor;
        private final IPRanOperateService ipranOperateService;

        DataPollFun(ExecutorService executor, IPRanOperateService ipranOperateService) {
            this.ipranOperateService = ipranOperateService;
            this.executor = executor;
        }

        public void run() {  //NOSONAR
            checkLic();
            // A fresh poller is submitted to the same executor before the endless loop starts,
            // since control never comes back from this method except by an exception.
            executor.execute(new DataPollFun(executor, ipranOperateService));

            Set<String> datasets = new HashSet<>();
            datasets.add("topic_data_res_learned_dev"); //学习到的nodeb

            regSubscribe(datasets);

            // Keyed by IP, so repeat reports of one device within a window keep only the latest.
            Map<String, Dev> devsNoNeedCalc = new HashMap<>();

            long lastCalcTime = System.currentTimeMillis();
            while (true) {
                List<StreamEvent<Object, Object>> learnedDevs;
                learnedDevs = consumer.pollOriginPerfData(datasets);

                if (CollectionUtils.isEmpty(learnedDevs)) {
                    LOGGER.info("learnedDevs is empty");
                    // Flushing happens only on an empty poll: with data arriving from 0 to 70 s
                    // and the first empty poll at 75 s, the flush runs at 75 s and the timer
                    // restarts from there.
                    if ((System.currentTimeMillis() - lastCalcTime) >= CALC_PERIOD) {
                        processDevsNotNeedCalc(devsNoNeedCalc);
                        devsNoNeedCalc.clear();
                        lastCalcTime = System.currentTimeMillis();
                    }
                    try {
                        TimeUnit.SECONDS.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        // The interrupt is logged and polling goes on.
                        LOGGER.error("sleep error", e);
                    }

                    continue;
                }
                LOGGER.warn("learnedDevs size:{}", learnedDevs.size());
                for (StreamEvent<Object, Object> event : learnedDevs) {
                    String json = (String) event.getValue();
                    Dev dev = JsonUtil.fromJson(json, Dev.class); // NOSONAR
                    // Events without a type are dropped; the rest wait for the next flush,
                    // whatever their type.
                    if (dev.getType() != null) { // 自学习到的设备有type说明其实设备
                        devsNoNeedCalc.put(dev.getIp(), dev);
                    }
                }

            }
        }

        private void checkLic() {
            while (true) {
                boolean has5GLic = CheckSceneUtil.has5GLic(); // NOSONAR
                LOGGER.warn("check is has5GLic result: {}", has5GLic); // NOSONAR
                // The check is retried every TIMEOUT minutes until the licence shows; an interrupt
                // also ends the wait, so polling then starts without a licence.
                if (has5GLic) {
                    break;
                }
                try {
                    TimeUnit.MINUTES.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    LOGGER.warn("check 5GLic interrupt", e);
                    break;
                }
            }
        }

        private void regSubscribe(Set<String> datasets) {
            // Subscription is retried every SLEEP_TIME seconds until the consumer accepts it;
            // polling never starts before that.
            while (!consumer.regSubscribe(datasets)) {
                LOGGER.error("regSubscribe topic_data_res_learned_dev");
                try {
                    TimeUnit.SECONDS.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    LOGGER.error("sleep error", e);
                }
            }
        }

        /**
         * 处理自学习到的不需要计算的基站
         *
         * @param devsNoNeedCalc devs
         */
        private void processDevsNotNeedCalc(Map<String, Dev> devsNoNeedCalc) {
            for (Dev dev : devsNoNeedCalc.values()) {
                // Only the exact type string NODEB leads to an insert; other typed devices are
                // discarded when the map is cleared.
                if (TYPE_NODEB.equals(dev.getType())) { // Nodeb
                    addNodeb(dev.getIp());
                }
            }
        }

        private void addNodeb(String ip) {
            try {
                NodeB node = new NodeB();
                node.setIpAddr(ip);
                node.setName(ip);
                // The name defaults to the IP and the flag marks the NodeB as self-learned; one
                // failing add is logged and does not stop the rest of the flush.
                node.setSelfLearnFlag(1);
                List<NodeB> list = new ArrayList<>(1);
                list.add(node);
                ipranOperateService.addNodeBs(list);
            } catch (SqmException e) {
                LOGGER.error("addNodeb error", e);
            }
        }
    }

    /**
     * 自学习nodeb和rnc非管理设备
     *
     */
    @Data
    @Accessors(chain = true)
    private static class Dev {
        /**
         * These fields are filled from the event JSON; Lombok adds the accessors and makes the
         * setters chain.
         */
        private String ip;
        private String type;
        private int count;

        public Dev() {
        }
    }

}
