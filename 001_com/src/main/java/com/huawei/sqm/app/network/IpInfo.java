package com.huawei.sqm.app.network;

import lombok.Data;

/**
 * IP address information of a device interface.
 */
@Data
public class IpInfo {
}
