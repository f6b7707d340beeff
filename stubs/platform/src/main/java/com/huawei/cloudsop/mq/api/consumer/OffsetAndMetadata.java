package com.huawei.cloudsop.mq.api.consumer;

public class OffsetAndMetadata {
}
