/*
 * Stand-in for the messages one poll returns (com.huawei.cloudsop.mq.api.consumer.IConsumerRecords).
 */
package com.huawei.cloudsop.mq.api.consumer;

import java.util.List;

public interface IConsumerRecords<K, V> {
    List<IConsumerRecord<K, V>> records();

    boolean isEmpty();

    int count();
}
