/*
 * Lombok bean for a destination given by device id, name, address and reflector port.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestRawIP {
    private String targetDeviceId;

    private String targetName;

    private String targetAddress;

    private Integer reflectorPort;
}
