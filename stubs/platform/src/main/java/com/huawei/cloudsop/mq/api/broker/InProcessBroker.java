/*
 * The in-process broker behind the message-queue stand-ins (com.huawei.cloudsop.mq.api.*): one log per topic (a
 * single partition 0) that publish fills (other services publish through the host, POST /rest/mq/topics/{topic},
 * see StandInDispatcher), and the committed offset of each consumer group. A consumer of a group without a
 * committed offset starts at the beginning of the log, or at its end when its configuration says
 * auto.offset.reset=latest.
 */
package com.huawei.cloudsop.mq.api.broker;

import com.huawei.cloudsop.mq.api.common.TopicPartition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InProcessBroker {
    private static final InProcessBroker INSTANCE = new InProcessBroker();

    private final Map<String, List<Message>> topics = new ConcurrentHashMap<>();

    private final Map<String, Map<TopicPartition, Long>> committed = new ConcurrentHashMap<>();

    private InProcessBroker() {
    }

    public static InProcessBroker getInstance() {
        return INSTANCE;
    }

    /**
     * One stored message.
     */
    public static final class Message {
        private final String topic;

        private final long offset;

        private final Object key;

        private final Object value;

        private final long timestamp;

        Message(String topic, long offset, Object key, Object value, long timestamp) {
            this.topic = topic;
            this.offset = offset;
            this.key = key;
            this.value = value;
            this.timestamp = timestamp;
        }

        public String getTopic() {
            return topic;
        }

        public long getOffset() {
            return offset;
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private List<Message> log(String topic) {
        return topics.computeIfAbsent(topic, name -> new ArrayList<>());
    }

    /**
     * Appends a message to a topic and wakes the consumers waiting for it.
     *
     * @param topic the topic
     * @param key the key (may be null)
     * @param value the value
     * @return the offset of the message
     */
    public long publish(String topic, Object key, Object value) {
        List<Message> log = log(topic);
        long offset;
        synchronized (this) {
            offset = log.size();
            log.add(new Message(topic, offset, key, value, System.currentTimeMillis()));
            notifyAll();
        }
        return offset;
    }

    /**
     * The messages of a topic from an offset on, waiting up to a timeout when there are none yet.
     *
     * @param topic the topic
     * @param from the first offset wanted
     * @param max the most messages returned
     * @param timeoutMillis the longest wait
     * @return the messages
     */
    public List<Message> read(String topic, long from, int max, long timeoutMillis) {
        List<Message> log = log(topic);
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMillis);
        synchronized (this) {
            while (log.size() <= from) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return Collections.emptyList();
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return Collections.emptyList();
                }
            }
            int start = (int) Math.max(0, from);
            int end = (int) Math.min(log.size(), (long) start + max);
            return new ArrayList<>(log.subList(start, end));
        }
    }

    /**
     * Reads several topics at once: the messages after each position, waiting up to a timeout for any.
     *
     * @param positions the next offset to read per topic
     * @param max the most messages returned
     * @param timeoutMillis the longest wait
     * @return the messages
     */
    public List<Message> read(Map<String, Long> positions, int max, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMillis);
        synchronized (this) {
            while (true) {
                List<Message> out = new ArrayList<>();
                for (Map.Entry<String, Long> position : positions.entrySet()) {
                    List<Message> log = log(position.getKey());
                    for (long i = position.getValue(); i < log.size() && out.size() < max; i++) {
                        out.add(log.get((int) i));
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (!out.isEmpty() || left <= 0 || positions.isEmpty()) {
                    return out;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return out;
                }
            }
        }
    }

    public synchronized long endOffset(String topic) {
        return log(topic).size();
    }

    public Long committed(String group, TopicPartition partition) {
        return committed.getOrDefault(group, Collections.emptyMap()).get(partition);
    }

    public void commit(String group, TopicPartition partition, long offset) {
        committed.computeIfAbsent(group, name -> new ConcurrentHashMap<>()).put(partition, offset);
    }

    /** Drops all topics and committed offsets (for tests). */
    public synchronized void clear() {
        topics.clear();
        committed.clear();
    }
}
