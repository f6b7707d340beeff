package com.huawei.cloudsop.mq.api.consumer;

public interface IConsumer<K, V> {
}
