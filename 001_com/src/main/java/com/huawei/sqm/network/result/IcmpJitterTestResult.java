package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An ICMP jitter test result with the indicators a path's indicator shows (as the history result of the test).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IcmpJitterTestResult extends TestResult {
    private Double delay;

    private Double jitter;

    private Double packetLossRatio;
}
