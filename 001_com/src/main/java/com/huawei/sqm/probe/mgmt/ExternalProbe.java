package com.huawei.sqm.probe.mgmt;

import com.huawei.sqm.common.Device;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An external probe a test can run from.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ExternalProbe extends Device {
    private String probeId;
}
