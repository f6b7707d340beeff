package com.huawei.sqm.network.result;

import lombok.Data;

/**
 * ICMP jitter result.
 */
@Data
public class IcmpJitterTestResult {
}
