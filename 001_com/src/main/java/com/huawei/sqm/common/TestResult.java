package com.huawei.sqm.common;

import lombok.Data;

/**
 * A test result.
 */
@Data
public class TestResult {
}
