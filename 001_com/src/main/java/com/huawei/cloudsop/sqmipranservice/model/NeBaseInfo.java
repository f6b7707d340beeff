/*
 * Lombok data holder for an NE's base attributes: identity, address, product, gateway details, VPN
 * instance and local source IPs. It has no logic of its own.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import java.util.List;

import lombok.Data;

@Data
public class NeBaseInfo {
    /**
     * The vendor field can take only this one constant.
     */
    public enum VendorEnum {
        HUAWEI
    }

    private String uuid;

    private String groupId;

    private String ip;

    private VendorEnum vendor;

    private String productType;

    private String productVersion;

    private String sysname;

    private String phyNeId;

    private List<String> localSrcIps;

    private String gateWayFlag;

    private String gatewayIp;

    private String vpnInstance;
}
