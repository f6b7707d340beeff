package com.syberel.cbb.alarm.threshold;

public class ThresholdValue {
}
