package com.huawei.sqm.common;

/**
 * How a test sends: periodically, on demand, as a big-flow test, or by a third party.
 */
public enum EnumSenderType {
    CONTINUAL,
    ONDEMAND,
    BIGFLOW,
    THIRDPART
}
