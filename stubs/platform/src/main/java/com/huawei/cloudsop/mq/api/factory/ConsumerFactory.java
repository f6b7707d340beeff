/*
 * Stand-in for the message-queue consumer factory (com.huawei.cloudsop.mq.api.factory.ConsumerFactory): hands out
 * consumers of the in-process broker (com.huawei.cloudsop.mq.api.broker.InProcessBroker).
 */
package com.huawei.cloudsop.mq.api.factory;

import com.huawei.cloudsop.mq.api.consumer.IConsumer;
import com.huawei.cloudsop.mq.api.consumer.InProcessConsumer;

import java.util.Map;

public final class ConsumerFactory {
    private static final ConsumerFactory INSTANCE = new ConsumerFactory();

    private ConsumerFactory() {
    }

    public static ConsumerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A new consumer; its group is the configuration's group.id.
     *
     * @param configs the configuration (deserializer settings are not needed in process)
     * @param <K> the key type
     * @param <V> the value type
     * @return the consumer
     */
    public <K, V> IConsumer<K, V> getConsumer(Map<String, Object> configs) {
        return new InProcessConsumer<>(configs);
    }
}
