package com.utraffic.cbb.pubbean.threshold;

public class ThresholdTemplate {
}
