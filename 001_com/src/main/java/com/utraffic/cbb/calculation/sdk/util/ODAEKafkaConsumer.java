package com.utraffic.cbb.calculation.sdk.util;

public class ODAEKafkaConsumer {
}
