package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An ICMP jitter test result.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IcmpJitterTestResult extends TestResult {
}
