/*
 * Links a test, by testId and testType, to an event monitor, by eventId and eventName. It also
 * holds a start and end time as text and thresholds for delay, jitter, packet loss ratio, mos and
 * rValue, each of which may be null.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.common.EnumTestType;
import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;

/**
 * A test of an event monitor, with the monitor's thresholds.
 */
@SqmEntity
@Data
public class EventmonitorTest {
    private long id;

    private long eventId;

    private String eventName;

    private EnumTestType testType;

    private long testId;

    private String startTime;

    private String endTime;

    private Double delay;

    private Double jitter;

    private Double packetLossRatio;

    private Double mos;

    private Double rValue;
}
