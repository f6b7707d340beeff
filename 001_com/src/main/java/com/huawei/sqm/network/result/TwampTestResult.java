package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A TWAMP test result with the indicators its thresholds are checked on.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TwampTestResult extends TestResult {
    private Double packetLossRatio;

    private Double delay;

    private Double jitter;

    private Double mos;
}
