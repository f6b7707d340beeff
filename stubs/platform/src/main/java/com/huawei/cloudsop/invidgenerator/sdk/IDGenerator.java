package com.huawei.cloudsop.invidgenerator.sdk;

public class IDGenerator {
}
