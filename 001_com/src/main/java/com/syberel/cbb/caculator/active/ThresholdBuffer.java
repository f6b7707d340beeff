package com.syberel.cbb.caculator.active;

public interface ThresholdBuffer {
}
