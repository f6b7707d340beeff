package com.huawei.sqm.network.result;

import com.huawei.sqm.common.TestResult;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A TWAMP test result.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TwampTestResult extends TestResult {
}
