package com.huawei.cloudsop.mq.api.consumer;

public interface IConsumerRecord<K, V> {
}
