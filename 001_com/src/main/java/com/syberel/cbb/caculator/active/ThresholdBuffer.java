package com.syberel.cbb.caculator.active;

import com.huawei.sqm.common.EnumTestType;
import com.syberel.cbb.alarm.threshold.IndicatorThreshold;

/**
 * Holds the alarm thresholds of tests, by test type and id.
 */
public interface ThresholdBuffer {
    /**
     * thresholds of a test
     *
     * @param testType test type
     * @param testId test id
     * @return thresholds of its indicators
     */
    IndicatorThreshold[] getThresholdFromBuff(EnumTestType testType, Long testId);
}
