package com.huawei.cloudsop.mq.exception;

public class MqException extends Exception {
}
