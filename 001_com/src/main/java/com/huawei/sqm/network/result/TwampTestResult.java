package com.huawei.sqm.network.result;

import lombok.Data;

/**
 * TWAMP result.
 */
@Data
public class TwampTestResult {
}
