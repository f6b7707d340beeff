package com.huawei.sqm.network.result;

import lombok.Data;

/**
 * Trace result of one hop.
 */
@Data
public class TraceTestResultDetail {
}
