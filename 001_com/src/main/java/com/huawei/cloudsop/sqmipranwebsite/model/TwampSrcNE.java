/*
 * Lombok bean for one test source device: its id, name, IP, interface id, name and index, product
 * type and versions, VRF name, address family and link ids. TwampOnNE and TwampOnPTN both take
 * lists of it.
 */
package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

@Data
public class TwampSrcNE {
    public enum IpTypeEnum {
        IPV4,
        IPV6
    }

    private String nickName;

    private String twampName;

    private String sourceAddress;

    private String srcDeviceId;

    private String srcDeviceIfId;

    private String srcDeviceName;

    private String srcDeviceIP;

    private String srcDeviceIFName;

    private Integer srcDeviceIfIndex;

    private String productType;

    private String productVersion;

    private String osVersion;

    private String vrfName;

    private IpTypeEnum ipType;

    private String linkServiceID;

    private String l3LinkId;

    private String simplestNorthTestcaseId;
}
