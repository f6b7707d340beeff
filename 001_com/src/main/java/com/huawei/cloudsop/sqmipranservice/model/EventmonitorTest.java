/*
 * Holds one event-monitor test result; times are strings, while delay, jitter, packet loss, mos
 * and rValue are nullable Doubles.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

@Data
public class EventmonitorTest {
    private String testType;

    private Long testId;

    private String startTime;

    private String endTime;

    private String eventName;

    private Long eventId;

    private Double delay;

    private Double jitter;

    private Double packetLossRatio;

    private Double mos;

    private Double rValue;
}
