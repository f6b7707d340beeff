package com.huawei.cloudsop.mq.api.factory;

public class ConsumerFactory {
}
