package com.huawei.sqm.network.test;

import com.huawei.sqm.common.Test;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A test between a source device and a target device by their IP addresses.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IPNetWorkTest extends Test {
    private String targetDeviceId;

    private EnumTargetDeviceType targetDeviceType;
}
