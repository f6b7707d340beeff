/*
 * Stand-in for a message of the message queue (com.huawei.cloudsop.mq.api.consumer.IConsumerRecord).
 */
package com.huawei.cloudsop.mq.api.consumer;

public interface IConsumerRecord<K, V> {
    String topic();

    int partition();

    long offset();

    K key();

    V value();

    long timestamp();
}
