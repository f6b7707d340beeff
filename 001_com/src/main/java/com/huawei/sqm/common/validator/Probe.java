package com.huawei.sqm.common.validator;

/**
 * Validation group of the checks that apply when a test's source is a probe.
 */
public interface Probe {
}
