/*
 * In the super scene only, a single background thread watches inventory changes and exports the
 * monitored instances of each changed resource type. pollFun first subscribes the three SUPER_RES
 * types to the inventory collector over REST, retrying each minute. It then subscribes a message
 * consumer, also retrying, and polls forever. Matching change messages record a first-change time
 * per resource type in changeMap. An entry older than SYNC_HDFS_PERIOD is removed, and the
 * dsrcResID of every instance with ismonitored = 1 is written to a CSV file that SyncToODAE sends
 * on. Because timestamps are only set when absent, bursts of changes lead to one export about a
 * minute after the first change.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Sets;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecord;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.factory.ConsumerFactory;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.nce.anly.inv.cbb.InvModelSource;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvFilterBody;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryResponse;
import com.huawei.nce.anly.inv.cbb.anlyinv.perfinvquery.PerfInvQueryService;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.southapi.forward.utils.JudgeSceneUtil;
import com.huawei.sqm.srv.ipran.collector.util.InvUtil;
import com.huawei.sqm.util.SQMCastUtils;
import com.syberel.cbb.common.api.RestSender;
import com.syberel.srv.ipran.service.impl.SyncToODAE;
import com.utraffic.cbb.common.util.FileUtil;
import com.utraffic.cbb.common.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy(false)
public class SuperMonitorInsListener {
    /**
     * Owner value used both to filter change messages and as the owner in subscriptions and
     * queries.
     */
    private static final String ANLY = "ANLY";
    private static final String ISMONITORED = "ismonitored";
    private static final Logger LOGGER = LoggerFactory.getLogger(SuperMonitorInsListener.class);

    private static final int MQ_POLL_TIMEOUT = 500;
    private static final int PAGE_SIZE = 3000;

    /**
     * Time in milliseconds that must pass after a type's first recorded change before it is
     * exported.
     */
    private static final int SYNC_HDFS_PERIOD = 60000;
    private static final List<String> SUPER_RES = Arrays.asList("IPInterface", "XQosIfQueue", "IpOpticalPort");
    private static final String DSRC_RES_ID = "dsrcResID";
    /**
     * Maps each resource type to the time, in milliseconds, of its earliest change not yet
     * exported.
     */
    private final Map<String, Long> changeMap = new ConcurrentHashMap<>();

    @PostConstruct
    public void ini() {
        if (!JudgeSceneUtil.isSuper()) {
            LOGGER.warn("not super,no need listen");
            return;
        }
        // The pool has a single thread, so the polling loop and any queued rerun never run at the
        // same time.
        ExecutorService executor = SQMExecutors.newFixedThreadPool(1, "SuperMonitorInsListener");
        executor.execute(() -> pollFun(executor));
    }

    /**
     * With one thread, the run queued below waits in the pool queue and starts only after this
     * invocation returns or throws.
     */
    private void pollFun(ExecutorService executor) {
        // queue a replacement run so polling restarts if this one ends
        executor.execute(() -> pollFun(executor));

        LOGGER.warn("start subscribe2InvSrv");
        // The REST subscription must succeed before the message consumer is created; an interrupt
        // ends this run.
        while (!subscribe2InvSrv()) {
            try {
                TimeUnit.MINUTES.sleep(1);
            } catch (InterruptedException e) {
                LOGGER.warn("subscribe2InvSrv interrupted");
                return;
            }
        }
        LOGGER.warn("subscribe2InvSrv success");

        // The consumer is created once per run and closed in the finally block when the run ends.
        IConsumer<String, String> consumer = ConsumerFactory.getInstance().getConsumer(getConfig());
        try {
            LOGGER.warn("start subscribe2Mq");
            while (!subscribe2Mq(consumer)) {
                try {
                    TimeUnit.MINUTES.sleep(1);
                } catch (InterruptedException e) {
                    LOGGER.warn("subscribe2Mq interrupted");
                    return;
                }
            }
            LOGGER.warn("subscribe2Mq success");
            // Every watched type is stamped with the current time, so each gets an export about 60
            // s after subscribing even if no messages arrive.
            SUPER_RES.forEach(resType -> {
                Long l = changeMap.put(resType, System.currentTimeMillis());
            });

            // The loop has no exit condition, so the finally block is reached only through an
            // exception.
            while (true) {
                pollAndProcess(consumer);
            }
        } finally {
            consumer.close();
        }
    }

    private void pollAndProcess(IConsumer<String, String> consumer) {
        IConsumerRecords<String, String> records = consumer.poll(MQ_POLL_TIMEOUT);
        for (IConsumerRecord<String, String> record : records.records()) {
            ChangeMsg msg = JsonUtil.fromJson(record.value(), ChangeMsg.class);
            // A message is accepted if it is owned by ANLY or concerns a watched type, so ANLY
            // changes to other types are also exported.
            if (StringUtils.equals(ANLY, msg.owner) || SUPER_RES.contains(msg.getResType())) {
                // computeIfAbsent keeps the earliest time; changes at t=0 s and t=40 s leave the
                // entry at 0, and the type is exported on the first poll after t=60 s.
                changeMap.computeIfAbsent(msg.getResType(), key -> System.currentTimeMillis());
            }
        }

        Iterator<Map.Entry<String, Long>> it = changeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            if (System.currentTimeMillis() - entry.getValue() > SYNC_HDFS_PERIOD) {
                // The entry is dropped before exporting, so the type is exported again only after
                // a new change message arrives.
                it.remove();
                sync2Hdfs(entry.getKey());
            }
        }
        // Offsets are committed by hand, because auto commit is disabled in getConfig, and only
        // after this poll's records and any exports are done.
        consumer.commit();
    }

    private void sync2Hdfs(String resType) {
        LOGGER.warn("start sync2Hdfs {}", resType);
        // For example, IPInterface gives the dataset name IPInterface_super_monitor.
        String dataset = resType + "_super_monitor";
        File file = SyncToODAE.getAndClearPath(dataset);
        // The export file is opened with rw-r----- permissions, and the CSV printer writes it as
        // UTF-8.
        try (OutputStream out = FileUtil.getSafeOutputStreamPermission(file.getCanonicalPath(),
                "rw-r-----");
             CSVPrinter csvPrinter = new CSVPrinter(new OutputStreamWriter(out, StandardCharsets.UTF_8),
                     SyncToODAE.CSV_FORMAT);) {
            // Each query page is written to the CSV file as soon as it arrives, rather than being
            // collected first.
            queryMinotorIns(resType, rows -> write(csvPrinter, rows));
        } catch (IOException | ServiceException | IllegalStateException exception) {
            LOGGER.error("sync2Hdfs!");
            return;
        }
        // This runs after the try-with-resources block has closed the printer and stream, so the
        // file is complete before it is sent.
        int status = SyncToODAE.sendToODAE(dataset, file.getPath());
        LOGGER.warn("end sync2Hdfs {} ,status:{}", resType, status);
    }

    private void write(CSVPrinter csvPrinter, Map<String, Map<String, Object>> rows) {
        try {
            for (Map<String, Object> row : rows.values()) {
                // Each inventory row produces one CSV record built from its dsrcResID value.
                csvPrinter.printRecord(SQMCastUtils.<Object>castObject(row.get(DSRC_RES_ID)));
            }
            csvPrinter.flush();
        } catch (IOException e) {
            LOGGER.error("write csv error");
        }
    }

    private void queryMinotorIns(String resType, Consumer<Map<String, Map<String, Object>>> consumer)
            throws ServiceException {
        PerfInvQueryService service = new PerfInvQueryService();
        // The query reads ANLY-owned instances of the given type and fetches only dsrcResID.
        service.owner(InvModelSource.ANLY).from(resType).select(DSRC_RES_ID);
        service.where("monitor_filter", Arrays.asList(new PerfInvFilterBody("monitor_filter", ISMONITORED,
                        "=", "1")));

        // The first page holds up to PAGE_SIZE rows.
        PerfInvQueryResponse invQueryResponse = service.take(PAGE_SIZE).queryInventory(InvUtil::getResponse);
        consumer.accept(invQueryResponse.getInvdata());
        String mark = invQueryResponse.getMark();
        int pageNo = 1;
        // A non-empty mark means more pages remain; later requests reuse the page size the service
        // returned and skip 1, 2, 3 and so on.
        while (StringUtils.isNotEmpty(mark)) {
            invQueryResponse = service.take(invQueryResponse.getPageSize()).skip(pageNo++).queryInventory(InvUtil::getResponse);
            consumer.accept(invQueryResponse.getInvdata());
            mark = invQueryResponse.getMark();
        }
    }

    /**
     * Posts one SubscribeInv per watched type, and returns false on ServiceException so that
     * pollFun retries.
     */
    private boolean subscribe2InvSrv() {
        try {
            RestSender
                    .postParamWithBody("/rest/trafficinvcollectorservice/v1/inv/action/subscribe", SUPER_RES.stream()
                    .map(res -> new SubscribeInv().setResType(res)).collect(Collectors.toList()));
        } catch (ServiceException e) {
            LOGGER.warn("subscribe2InvSrv error", e);
            return false;
        }
        return true;
    }

    private Map<String, Object> getConfig() {
        Map<String, Object> configs = new HashMap<>();
        configs.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        configs.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // The current time makes the group id unique, so each run joins a new consumer group.
        configs.put("group.id", "ipransrv_" + System.currentTimeMillis());
        // Auto commit is off, so offsets move only through the commit call in pollAndProcess.
        configs.put("enable.auto.commit", false);
        return configs;
    }

    private boolean subscribe2Mq(IConsumer<String, String> consumer) {
        try {
            consumer.subscribe(Arrays.asList("NCE_Anly_Inv"));
        } catch (MqException e) {
            LOGGER.warn("subscribe2Mq error");
            return false;
        }
        return true;
    }

    /**
     * Request body for the subscription, with the setters returning this so they can be chained as
     * in subscribe2InvSrv.
     */
    @Data
    private static class SubscribeInv {
        private String owner = ANLY;
        /**
         * The annotation on both the field and the setter keeps the JSON key isRes; without it,
         * the accessor names would make the key res.
         */
        @JsonProperty("isRes")
        private boolean isRes = true;
        private Set<String> propertys = Sets.newHashSet(ISMONITORED);
        private String resType;

        public SubscribeInv() {
        }

        public SubscribeInv setOwner(String owner) {
            this.owner = owner;
            return this;
        }

        @JsonProperty("isRes")
        public SubscribeInv setRes(boolean res) {
            isRes = res;
            return this;
        }

        public SubscribeInv setPropertys(Set<String> propertys) {
            this.propertys = propertys;
            return this;
        }

        public SubscribeInv setResType(String resType) {
            this.resType = resType;
            return this;
        }
    }

    /**
     * Only resType and owner are read from each change message.
     */
    @Data
    private static class ChangeMsg {
        private String resType;
        private String owner;

        public ChangeMsg() {
        }

        public void setResType(String resType) {
            this.resType = resType;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }
    }

}
