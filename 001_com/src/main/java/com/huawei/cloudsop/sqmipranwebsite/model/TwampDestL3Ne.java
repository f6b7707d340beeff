/*
 * Lombok bean describing one TWAMP destination device. It holds a device type from fourteen fixed
 * names, an address family, device and interface ids, the address and reflector port, a VPN, an OS
 * version and link ids. The reflector group classes use it for many of their device lists.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampDestL3Ne {
    public enum IpTypeEnum {
        IPV4,
        IPV6
    }

    public enum TargetDeviceTypeEnum {
        ATN,
        L2PTN,
        L3PTN_TMPLS,
        L3PTN_TMPLS_MPLS_TP,
        NEU,
        NODEB,
        NODEB_IEM,
        PTN69,
        PTN6900,
        PTN79,
        PTN99,
        RAWIP,
        RTN,
        THIRD_PARTY
    }

    private IpTypeEnum ipType;

    private TargetDeviceTypeEnum targetDeviceType;

    private String targetDeviceId;

    private String targetDeviceIfId;

    private String targetName;

    private String targetAddress;

    private Integer reflectorPort;

    private String targetVpn;

    private String osVersion;

    private String linkServiceID;

    private String l3LinkId;
}
