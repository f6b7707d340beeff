/*
 * Lombok bean for a destination with an id, name, address, reflector port and a negotiate flag.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestNodeb {
    private String targetDeviceId;

    private String targetName;

    private String targetAddress;

    private Integer reflectorPort;

    private Boolean negotiate;
}
