/*
 * Reads service notifications from the dsoe_service_notification topic and turns them into
 * per-operation sets of composed VPN id and name pairs for the real-time sync handler. A dedicated
 * thread started by init calls consume in an endless loop. Each call builds and subscribes the
 * consumer if needed, polls one batch, parses each record's body into ComposedVpnMsg objects, and
 * hands the grouped result to a single-thread pool while waiting for it. Offsets are committed
 * only after the handler finishes, and a handler failure discards the consumer so the batch is
 * read again. The consumer, currentOffsets and pollEmptyCount carry state across consume calls and
 * the rebalance listener.
 */
package com.huawei.sqm.srv.ipran.collector;

import com.fasterxml.jackson.core.type.TypeReference;
import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRebalanceListener;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecord;
import com.huawei.cloudsop.mq.api.consumer.IConsumerRecords;
import com.huawei.cloudsop.mq.api.consumer.OffsetAndMetadata;
import com.huawei.cloudsop.mq.api.factory.ConsumerFactory;
import com.huawei.cloudsop.mq.exception.MqException;
import com.huawei.nce.analyzer.util.Logger;
import com.huawei.nce.analyzer.util.LoggerFactory;
import com.huawei.sqm.SqmException;
import com.huawei.sqm.platform.SQMExecutors;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.ComposedVpnMsg;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.ServiceInfo;
import com.huawei.sqm.srv.ipran.collector.leasedlinemodel.ServiceInfoProperty;
import com.utraffic.cbb.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.util.Pair;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Leased line message consumer for ComposedVpnMsg notifications.
 */
@Service
@Lazy(false)
@Conditional(SuperCondition.class)
public class LeasedLineMsgConsumer {

    private static final Logger LOGGER = LoggerFactory.getLogger(LeasedLineMsgConsumer.class);

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, used as max.poll.interval.ms: the longest gap
     * between polls the group allows, which must cover the blocking wait on the handler.
     */
    private static final int POLL_INTERVAL = 5 * 60 * 1000;

    /**
     * Pause in ms between failed attempts to create the consumer.
     */
    private static final int SLEEP_TIME = 3000;

    /**
     * Poll timeout in ms.
     */
    private static final int PULL_MSG_WAIT_TIME = 500;

    /**
     * Number of empty polls counted before one "poll msg data is null" line is logged.
     */
    private static final int POLL_EMPTY_ESCAPE_NUM = 100000;

    private static final String TOPIC = "dsoe_service_notification";

    /**
     * Queue capacity of the handler pool; tasks rejected beyond it are dropped by the
     * DiscardPolicy.
     */
    private static final int QUE_LEN = 500;

    private static final int SLEEP_MILLIS_FIVE = 5000;

    private static final int SLEEP_MILLIS_HALF = 500;

    /**
     * Consumer settings, refilled by consumerConfig before each consumer is created.
     */
    private final Map<String, Object> configs = new HashMap<>();

    /**
     * Next offset to read per partition, read by the rebalance listener when partitions are
     * revoked.
     */
    private final Map<TopicPartition, OffsetAndMetadata> currentOffsets = new HashMap<>();

    /**
     * Null until initConsumer builds it, and set back to null after a handler failure.
     */
    private IConsumer<String, String> consumer;

    /**
     * Guards consume against overlapping calls; set on entry and cleared in finally.
     */
    private boolean isRun;

    /**
     * Counts empty polls since the last log line; non-empty polls do not reset it.
     */
    private int pollEmptyCount;

    @Autowired
    @Lazy
    private LeasedLineRealTimeSyncHandler realTimeSync;

    private final ExecutorService pool;

    /**
     * Default Constructor
     */
    public LeasedLineMsgConsumer() {
        LOGGER.info("this is super environment, LeasedLineMsgConsumer init...");
        // One worker with a 500-task queue; consume waits on each task, so this class keeps at
        // most one of its tasks in the pool at a time.
        pool = SQMExecutors.newFixedThreadPool(1, QUE_LEN, "LeasedLineRealTime-Thread",
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Starts the endless consume loop in its own thread.
     */
    @PostConstruct
    public void init() {
        LOGGER.warn("LeasedLineRealTimeSyncHandler......");

        // A single thread owns the loop; consume catches its checked and runtime exceptions, so
        // the loop keeps going after a failed batch.
        SQMExecutors.newFixedThreadPool(1, "LeasedLineRealTime-consumeThread").execute(() -> {
            while (true) {
                consume();
            }
        });
    }

    /**
     * consume
     */
    public void consume() {
        // Returns at once when another call is still inside the body.
        if (isRun) {
            LOGGER.warn("consumer is running...please wait!");
            return;
        }

        isRun = true;
        try {
            // Creates the consumer on the first call and after a failed batch, and reuses it
            // otherwise.
            initConsumer();
            // Waits up to 500 ms for records.
            IConsumerRecords<String, String> records = consumer.poll(PULL_MSG_WAIT_TIME);
            if (records != null && !records.isEmpty()) {
                List<Map<String, Object>> dataList = new ArrayList<>();
                for (IConsumerRecord<String, String> record : records.records()) {
                    LOGGER.warn(
                            "[InvMsgConsumer] poll msg offset: {} data: {}", record.offset(), record.value());

                    // Each record value is a JSON object; its "body" entry is parsed later in
                    // buildSyncData.
                    Map<String, Object> data =
                            JsonUtil.fromJson(record.value(), new MyTypeReference());

                    dataList.add(data);
                    // Stores the offset after the record, the position to resume from: record 41
                    // on partition 0 stores 42. A later record of the same partition overwrites
                    // it.
                    currentOffsets.put(
                            new TopicPartition(record.topic(), record.partition()),
                            new OffsetAndMetadata(record.offset() + 1));
                }

                // All records of the batch are merged into one map, so the handler runs once per
                // batch.
                Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncData =
                        buildSyncData(dataList);

                LOGGER.warn("[InvMsgConsumer] msg execute.");
                // The handler runs on the pool, but this thread blocks until it ends. If the
                // handler throws, get raises ExecutionException, commit is skipped and the batch is
                // read again.
                Future<?> submit =
                        pool.submit(new ProcessHandler(syncData, realTimeSync));
                // 阻塞等待处理执行完成
                submit.get();

                // With auto commit off, only this call and the revocation commit move the group's
                // position.
                consumer.commit();
                LOGGER.warn("[InvMsgConsumer] msg commit.");
                // Short pause before the next poll after a handled batch.
                Thread.sleep(SLEEP_MILLIS_HALF);
            } else {
                // The post-increment compares the old value, so the line is logged when that value
                // is 100001, on the 100002nd empty poll since the last reset. With the 5 s sleep,
                // that is at least about 5.8 days of empty polls.
                if (pollEmptyCount++ > POLL_EMPTY_ESCAPE_NUM) {
                    LOGGER.warn("[InvMsgConsumer] poll msg data is null.");
                    pollEmptyCount = 0;
                }
                Thread.sleep(SLEEP_MILLIS_FIVE);
            }
        } catch (final MqException | InterruptedException | ExecutionException | RuntimeException e) {
            LOGGER.error("[InvMsgConsumer] consume msg exception.", e);
            // MqException, InterruptedException and RuntimeException keep the current consumer;
            // only a handler failure rebuilds it.
            if (e instanceof ExecutionException) {
                // The failed batch is not marked consumed: its offsets are dropped, and the next
                // call's new consumer reads it again from the last commit.
                currentOffsets.clear();
                consumer.close();
                consumer = null;
            }
            try {
                // Backs off after any failure before the loop calls consume again.
                Thread.sleep(SLEEP_MILLIS_FIVE);
            } catch (final InterruptedException e1) {
                LOGGER.error("[InvMsgConsumer] consume msg exception.", e1);
            }
        } finally {
            // Cleared whatever the outcome, so the next loop call can run.
            isRun = false;
        }
    }

    /**
     * Parses each record's "body" text as a JSON list of ComposedVpnMsg and files each message
     * under its operation type. Records, bodies and lists that are null or empty are logged and
     * skipped, as are null messages. The sets collapse equal id and name pairs, so a VPN notified
     * twice for the same operation appears once.
     */
    private Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> buildSyncData(
            List<Map<String, Object>> dataList) {
        // Sized to the number of operation types, the most keys the map can get.
        Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> syncData =
                new HashMap<>(LeasedLineConsts.CmpVpnOpType.values().length);
        LOGGER.info("[VPN NOTIFY]: ComposedVpn notify info --> records {}",
                JsonUtil.toJson(dataList));
        for (Map<String, Object> record : dataList) {
            if (MapUtils.isEmpty(record)) {
                LOGGER.warn("[VPN NOTIFY]: empty record");
                continue;
            }
            Object body = record.get("body");
            if (body == null) {
                LOGGER.warn("[VPN NOTIFY]: empty body");
                continue;
            }
            // Any non-null body is turned into text, which must parse as a JSON array of
            // ComposedVpnMsg.
            String bodyStr = body.toString();
            if (StringUtils.isBlank(bodyStr)) {
                LOGGER.warn("[VPN NOTIFY]: empty body str");
                continue;
            }

            List<ComposedVpnMsg> mqMsgs =
                    JsonUtil.jsonToList(bodyStr, ComposedVpnMsg.class);
            if (CollectionUtils.isEmpty(mqMsgs)) {
                LOGGER.warn("[VPN NOTIFY]: empty mqMsgs");
                continue;
            }

            for (ComposedVpnMsg composedVpnMsg : mqMsgs) {
                if (composedVpnMsg == null) {
                    continue;
                }
                // 1. 获取ComposedVpnId,ComposedVpnName
                fillDataByMsg(syncData, composedVpnMsg);
            }
        }
        return syncData;
    }

    /**
     * Maps the message's action type to an operation and adds an (id, name) pair for it. Messages
     * whose type maps to NONE are ignored.
     */
    private void fillDataByMsg(
            Map<LeasedLineConsts.CmpVpnOpType, Set<Pair<String, String>>> data,
            ComposedVpnMsg composdVpnMsg) {

        LeasedLineConsts.CmpVpnOpType cmpVpnOpType =
                LeasedLineConsts.CmpVpnOpType.getByType(composdVpnMsg.getActionType());
        if (cmpVpnOpType == LeasedLineConsts.CmpVpnOpType.NONE) {
            return;
        }

        // The name always comes from the previous service info, so it is null when a message
        // carries none, and a null name still goes into the pair.
        String composedVpnName =
                Optional.of(composdVpnMsg)
                        .map(ComposedVpnMsg::getPreServiceInfo)
                        .map(ServiceInfo::getProperties)
                        .map(ServiceInfoProperty::getName)
                        .orElse(null);
        String composedVpnId;
        // A deleted VPN is identified from its previous service info; other operations take the id
        // from the current service info.
        if (cmpVpnOpType == LeasedLineConsts.CmpVpnOpType.DELETE) {
            composedVpnId =
                    Optional.of(composdVpnMsg)
                            .map(ComposedVpnMsg::getPreServiceInfo)
                            .map(ServiceInfo::getProperties)
                            .map(ServiceInfoProperty::getId)
                            .orElse(null);
        } else {
            composedVpnId =
                    Optional.of(composdVpnMsg)
                            .map(ComposedVpnMsg::getServiceInfo)
                            .map(ServiceInfo::getProperties)
                            .map(ServiceInfoProperty::getId)
                            .orElse(null);
        }

        Pair<String, String> pair = new Pair<>(composedVpnId, composedVpnName);
        // Pairs without an id are dropped, so an operation key is created only when at least one
        // id is present.
        if (StringUtils.isNotEmpty(composedVpnId)) {
            data.computeIfAbsent(cmpVpnOpType, dataSet -> new HashSet<>()).add(pair);
        }
    }

    /**
     * Builds and subscribes the consumer when there is none. While the factory returns null, it
     * retries every 3 s and blocks the consume thread.
     */
    private void initConsumer() throws MqException {
        // Reuses an existing consumer; a new one is built only on the first call and on the call
        // after a handler failure.
        if (consumer != null) {
            return;
        }

        // Puts the same keys each time, so repeated calls overwrite configs rather than grow it.
        consumerConfig();
        try {
            consumer = ConsumerFactory.getInstance().getConsumer(configs);
        } catch (SqmException e) {
            // A failed first attempt falls through to the retry loop below.
            LOGGER.error("failed to init consumer", e);
        }
        while (consumer == null) {
            LOGGER.warn("createkafka consumer error! trying create consumer again");
            try {
                TimeUnit.MILLISECONDS.sleep(SLEEP_TIME);
            } catch (final InterruptedException e) {
                // An interrupted sleep is logged and the retry continues.
                LOGGER.error("Fail to sleep", e);
            }
            consumer = ConsumerFactory.getInstance().getConsumer(configs);
        }
        // Subscribes to the single notification topic; the listener runs inside poll when the
        // group reassigns partitions.
        consumer.subscribe(Collections.singletonList(TOPIC), new IConsumerRebalanceListener() {
            @Override
            public void onPartitionsRevoked(Collection<TopicPartition> collection) {
                // Commits the recorded next offsets before the partitions move, so the new owner
                // starts after the last record this consumer polled.
                consumer.commitSync(currentOffsets);
            }

            @Override
            public void onPartitionsAssigned(Collection<TopicPartition> collection) {
                LOGGER.warn("on partitions assigned occur.");
            }
        });
        LOGGER.warn("createkafka consumer, subscribe topic ok");
    }

    private void consumerConfig() {
        configs.put(
                "value.deserializer",
                "org.apache.kafka.common.serialization.StringDeserializer");
        configs.put(
                "key.deserializer",
                "org.apache.kafka.common.serialization.StringDeserializer");
        configs.put("group.id", "sqmipranservice");
        // Offsets are committed by hand, in consume and in the revocation listener.
        configs.put("enable.auto.commit", false);
        configs.put("max.poll.interval.ms", POLL_INTERVAL);
    }

    /**
     * Type reference for parsing a message into a map.
     */
    public static class MyTypeReference extends TypeReference<Map<String, Object>> {
    }
}
