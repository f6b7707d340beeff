/*
 * Stand-in for the message queue's partition listener (com.huawei.cloudsop.mq.api.consumer.IConsumerRebalanceListener):
 * told when a consumer gets its partitions (at subscribe) and loses them (at unsubscribe or close).
 */
package com.huawei.cloudsop.mq.api.consumer;

import com.huawei.cloudsop.mq.api.common.TopicPartition;

import java.util.Collection;

public interface IConsumerRebalanceListener {
    void onPartitionsRevoked(Collection<TopicPartition> partitions);

    void onPartitionsAssigned(Collection<TopicPartition> partitions);
}
