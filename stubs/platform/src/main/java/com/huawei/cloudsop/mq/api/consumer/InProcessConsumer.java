/*
 * The consumer that ConsumerFactory hands out: reads the topics it subscribed to from the in-process broker
 * (com.huawei.cloudsop.mq.api.broker.InProcessBroker) and commits its positions under its group.id.
 */
package com.huawei.cloudsop.mq.api.consumer;

import com.huawei.cloudsop.mq.api.broker.InProcessBroker;
import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.exception.MqException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InProcessConsumer<K, V> implements IConsumer<K, V> {
    private static final int MAX_POLL_RECORDS = 500;

    private final InProcessBroker broker = InProcessBroker.getInstance();

    private final String group;

    private final boolean fromLatest;

    private final int maxPollRecords;

    private final Map<String, Long> positions = new LinkedHashMap<>();

    private IConsumerRebalanceListener listener;

    private boolean closed;

    /**
     * A consumer of the configuration given to the factory (group.id, auto.offset.reset, max.poll.records).
     *
     * @param configs the configuration
     */
    public InProcessConsumer(Map<String, Object> configs) {
        Object groupId = configs == null ? null : configs.get("group.id");
        this.group = groupId == null ? "default" : String.valueOf(groupId);
        Object reset = configs == null ? null : configs.get("auto.offset.reset");
        this.fromLatest = reset != null && "latest".equalsIgnoreCase(String.valueOf(reset));
        Object max = configs == null ? null : configs.get("max.poll.records");
        this.maxPollRecords = max == null ? MAX_POLL_RECORDS : Integer.parseInt(String.valueOf(max));
    }

    @Override
    public synchronized void subscribe(Collection<String> topics) throws MqException {
        subscribe(topics, null);
    }

    @Override
    public synchronized void subscribe(Collection<String> topics, IConsumerRebalanceListener rebalanceListener)
        throws MqException {
        if (closed) {
            throw new MqException("consumer is closed");
        }
        if (topics == null || topics.isEmpty()) {
            throw new MqException("no topic to subscribe");
        }
        revoke();
        positions.clear();
        for (String topic : topics) {
            if (topic == null || topic.isEmpty()) {
                throw new MqException("empty topic name");
            }
            Long committed = broker.committed(group, new TopicPartition(topic, 0));
            positions.put(topic, committed != null ? committed : (fromLatest ? broker.endOffset(topic) : 0L));
        }
        this.listener = rebalanceListener;
        if (listener != null) {
            listener.onPartitionsAssigned(partitions());
        }
    }

    private List<TopicPartition> partitions() {
        List<TopicPartition> partitions = new ArrayList<>();
        for (String topic : positions.keySet()) {
            partitions.add(new TopicPartition(topic, 0));
        }
        return partitions;
    }

    private void revoke() {
        if (listener != null && !positions.isEmpty()) {
            listener.onPartitionsRevoked(partitions());
        }
    }

    @Override
    public synchronized void unsubscribe() {
        revoke();
        positions.clear();
        listener = null;
    }

    @Override
    public IConsumerRecords<K, V> poll(long timeoutMillis) {
        Map<String, Long> snapshot;
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("consumer is closed");
            }
            snapshot = new LinkedHashMap<>(positions);
        }
        List<InProcessBroker.Message> messages = broker.read(snapshot, maxPollRecords, timeoutMillis);
        List<IConsumerRecord<K, V>> records = new ArrayList<>(messages.size());
        synchronized (this) {
            for (InProcessBroker.Message message : messages) {
                Long position = positions.get(message.getTopic());
                if (position == null || message.getOffset() < position) {
                    continue;
                }
                positions.put(message.getTopic(), message.getOffset() + 1);
                records.add(new Record<>(message));
            }
        }
        return new Records<>(records);
    }

    @Override
    public synchronized void commit() {
        for (Map.Entry<String, Long> position : positions.entrySet()) {
            broker.commit(group, new TopicPartition(position.getKey(), 0), position.getValue());
        }
    }

    @Override
    public void commitSync() {
        commit();
    }

    @Override
    public synchronized void commitSync(Map<TopicPartition, OffsetAndMetadata> offsets) {
        if (offsets == null) {
            return;
        }
        for (Map.Entry<TopicPartition, OffsetAndMetadata> offset : offsets.entrySet()) {
            broker.commit(group, offset.getKey(), offset.getValue().offset());
        }
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            unsubscribe();
            closed = true;
        }
    }

    private static final class Record<K, V> implements IConsumerRecord<K, V> {
        private final InProcessBroker.Message message;

        Record(InProcessBroker.Message message) {
            this.message = message;
        }

        @Override
        public String topic() {
            return message.getTopic();
        }

        @Override
        public int partition() {
            return 0;
        }

        @Override
        public long offset() {
            return message.getOffset();
        }

        @SuppressWarnings("unchecked")
        @Override
        public K key() {
            return (K) message.getKey();
        }

        @SuppressWarnings("unchecked")
        @Override
        public V value() {
            return (V) message.getValue();
        }

        @Override
        public long timestamp() {
            return message.getTimestamp();
        }
    }

    private static final class Records<K, V> implements IConsumerRecords<K, V> {
        private final List<IConsumerRecord<K, V>> records;

        Records(List<IConsumerRecord<K, V>> records) {
            this.records = Collections.unmodifiableList(records);
        }

        @Override
        public List<IConsumerRecord<K, V>> records() {
            return records;
        }

        @Override
        public boolean isEmpty() {
            return records.isEmpty();
        }

        @Override
        public int count() {
            return records.size();
        }
    }
}
