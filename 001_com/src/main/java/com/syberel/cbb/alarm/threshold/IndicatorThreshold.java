package com.syberel.cbb.alarm.threshold;

import java.util.Map;

import lombok.Data;

/**
 * Alarm thresholds of one indicator, keyed by alarm level.
 */
@Data
public class IndicatorThreshold {
    private int indicatorId;
    private int resourceTypeId;
    private int compareLogic;
    private int triggerType;
    private Map<Integer, ThresholdValue> values;
}
