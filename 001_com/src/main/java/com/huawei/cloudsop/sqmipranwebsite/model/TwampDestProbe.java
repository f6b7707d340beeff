/*
 * Lombok bean for a probe destination: nqaServerId plus the device id, name, address and reflector
 * port.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestProbe {
    private String nqaServerId;

    private String targetDeviceId;

    private String targetName;

    private String targetAddress;

    private Integer reflectorPort;
}
