package com.huawei.cloudsop.sqmipranservice.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Packet loss ratio, delay and jitter of an event-monitor test, as display text.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventMonitorIndicators {
    private String packetLossRatio;

    private String delay;

    private String jitter;
}
