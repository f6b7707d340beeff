package com.huawei.sqm.common;

import lombok.Data;

/**
 * An interface of a device.
 */
@Data
public class DeviceInterface {
    private long id;

    private String name;

    private IPAddress ipAddr;
}
