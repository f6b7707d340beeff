/*
 * Lombok bean used as the body of the reflector create route. It holds local and remote addresses
 * and ports, the interface index and name, session times, an anti-loop value, the deploy status as
 * text, the VPN and the target device type.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampReflector {
    private Integer antiLoop;

    private Integer controlSessionTime;

    private String deployStatus;

    private Long id;

    private Integer ifIndex;

    private String infName;

    private String localId;

    private String localIp;

    private String localName;

    private Integer localPort;

    private String remoteIp;

    private Integer remotePort;

    private Integer responderId;

    private String serviceName;

    private String targetDeviceType;

    private Integer testSessionTime;

    private String twampInstanceId;

    private String vpn;
}
