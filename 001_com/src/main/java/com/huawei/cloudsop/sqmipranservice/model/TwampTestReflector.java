package com.huawei.cloudsop.sqmipranservice.model;

import lombok.Data;

/**
 * A TWAMP reflector as the REST API carries it; its properties are copied by name onto the stored
 * reflector.
 */
@Data
public class TwampTestReflector {
    private Long id;

    private Integer antiLoop;

    private Integer controlSessionTime;

    private String deployStatus;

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
