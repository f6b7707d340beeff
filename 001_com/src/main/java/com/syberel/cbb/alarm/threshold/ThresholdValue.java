package com.syberel.cbb.alarm.threshold;

import lombok.Data;

/**
 * Raise and clear value of one threshold level.
 */
@Data
public class ThresholdValue {
    private Double raiseValue;
    private Double clearValue;
}
