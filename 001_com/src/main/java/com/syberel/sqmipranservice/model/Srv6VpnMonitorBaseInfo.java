package com.syberel.sqmipranservice.model;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * The fields an SRv6 VPN monitor instance shares between its stored form and the form this service returns.
 */
@Data
public class Srv6VpnMonitorBaseInfo {
    private String id;
    private String instanceName;
    private String nickName;
    private String serviceName;
    private String regionId;
    private String regionName;
    private String vpnId;
    private String vpnName;
    private String vpnType;
    private String vrf;
    private Integer evplId;
    private String protocol;
    private String domainType;
    private String solution;
    private String status;
    private String description;
    private String srcNodeId;
    private String srcNodeRssUuid;
    private String srcNodeNativeId;
    private String srcDeviceName;
    private String srcDeviceIp;
    private String srcDeviceType;
    private String srcInterfaceId;
    private String srcInterfaceIndex;
    private String srcInterfaceName;
    private String srcInterfaceRssUuid;
    private String deliveryInterfaceName;
    private String dstNodeId;
    private String dstNodeRssUuid;
    private String dstNodeNativeId;
    private String dstDeviceName;
    private String dstDeviceIp;
    private String dstDeviceType;
    private String dstLocator;
    private String peerLocatorAddr;
    private String locatorMaskLen;
    private Long createTime;

    /**
     * Sets the EVPL id from its text form, as request parameters carry it; null or blank clears it.
     *
     * @param evplId decimal EVPL id
     */
    public void setEvplId(String evplId) {
        this.evplId = StringUtils.isBlank(evplId) ? null : Integer.valueOf(evplId.trim());
    }

    public void setEvplId(Integer evplId) {
        this.evplId = evplId;
    }
}
