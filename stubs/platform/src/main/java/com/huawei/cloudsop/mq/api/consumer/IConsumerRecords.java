package com.huawei.cloudsop.mq.api.consumer;

public interface IConsumerRecords<K, V> {
}
