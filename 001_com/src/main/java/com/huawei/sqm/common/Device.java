package com.huawei.sqm.common;

import lombok.Data;

/**
 * A device a test runs from or to: an NE or a probe.
 */
@Data
public class Device {
    private String name;
}
