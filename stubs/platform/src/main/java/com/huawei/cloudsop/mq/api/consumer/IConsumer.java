/*
 * Stand-in for the message-queue consumer (com.huawei.cloudsop.mq.api.consumer.IConsumer), here reading the
 * in-process broker (com.huawei.cloudsop.mq.api.broker.InProcessBroker).
 */
package com.huawei.cloudsop.mq.api.consumer;

import com.huawei.cloudsop.mq.api.common.TopicPartition;
import com.huawei.cloudsop.mq.exception.MqException;

import java.util.Collection;
import java.util.Map;

public interface IConsumer<K, V> extends AutoCloseable {
    void subscribe(Collection<String> topics) throws MqException;

    void subscribe(Collection<String> topics, IConsumerRebalanceListener listener) throws MqException;

    void unsubscribe();

    /**
     * The messages after this consumer's position, waiting up to the timeout for the first one.
     *
     * @param timeoutMillis the longest wait
     * @return the messages, empty when none came
     */
    IConsumerRecords<K, V> poll(long timeoutMillis);

    /** Commits the positions reached by poll for this consumer's group. */
    void commit();

    void commitSync();

    void commitSync(Map<TopicPartition, OffsetAndMetadata> offsets);

    @Override
    void close();
}
