package com.huawei.cloudsop.mq.api.common;

public class TopicPartition {
}
