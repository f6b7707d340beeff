package com.huawei.sqm.network.monitor;

import lombok.Data;

/**
 * A resource above a monitored object.
 */
@Data
public class UpperLayerResInfo {
}
