package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

/**
 * A test attached to an event monitor with its thresholds and its latest values. calcStrValue
 * fills the display text of each indicator as "current/threshold", for example "0.50/1.0".
 */
@Data
public class EventMonitorTestDetail {
    private static final String SEPARATOR = "/";

    private static final String NO_VALUE = "-";

    private Long testId;

    private String testSrcIP;

    private String testDstIP;

    private EventMonitorIndicators threshold;

    private EventMonitorIndicators currentValue;

    private String packetLossRatioStr;

    private String delayStr;

    private String jitterStr;

    /**
     * Builds the display text of the three indicators from currentValue and threshold. A missing
     * side is shown as "-".
     */
    public void calcStrValue() {
        EventMonitorIndicators current =
            currentValue == null ? new EventMonitorIndicators() : currentValue;
        EventMonitorIndicators limit = threshold == null ? new EventMonitorIndicators() : threshold;
        packetLossRatioStr = join(current.getPacketLossRatio(), limit.getPacketLossRatio());
        delayStr = join(current.getDelay(), limit.getDelay());
        jitterStr = join(current.getJitter(), limit.getJitter());
    }

    private static String join(String current, String limit) {
        return (current == null ? NO_VALUE : current) + SEPARATOR
            + (limit == null ? NO_VALUE : limit);
    }
}
