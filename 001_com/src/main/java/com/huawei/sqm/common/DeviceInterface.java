package com.huawei.sqm.common;

/**
 * An interface of a device.
 */
public class DeviceInterface {
}
