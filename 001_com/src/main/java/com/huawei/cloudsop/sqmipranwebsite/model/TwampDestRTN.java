/*
 * Lombok bean for a destination given by its device interface: the interface id and name, device
 * id, name, address and reflector port.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestRTN {
    private String targetDeviceIfId;

    private String targetDeviceId;

    private String targetDeviceIfName;

    private String targetName;

    private String targetAddress;

    private Integer reflectorPort;
}
