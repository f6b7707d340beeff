/*
 * Carries the packet loss rate, delay and jitter limits that Jackson binds from JSON; keys ending
 * in .1 fill the fields named critical and .2 the major ones, and an absent key leaves its field
 * null.
 */
package com.huawei.sqm.plugin.executor.ifit.vpn;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class VpnThreshold {
    @JsonProperty(value = "MAX_PKT_LOSS_RATE.1")
    private Double maxPktLossRateCritical;
    @JsonProperty(value = "MAX_PKT_LOSS_RATE.2")
    private Double maxPktLossRateMajor;
    @JsonProperty(value = "MAX_DELAY.1")
    private Double maxDelayCritical;
    @JsonProperty(value = "MAX_DELAY.2")
    private Double maxDelayMajor;
    @JsonProperty(value = "MAX_JITTER.1")
    private Double maxJitterCritical;
    @JsonProperty(value = "MAX_JITTER.2")
    private Double maxJitterMajor;
}
