/*
 * Mutable value holder for a test target's addressing, VPN, VLAN and interface details; Lombok
 * generates getters, setters, toString, and equals/hashCode, which compare every field, including
 * targetDeviceType.
 */
package com.syberel.srv.network.testmgr.vo;

import com.huawei.sqm.network.test.EnumTargetDeviceType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Setter
@Getter
public class TargetAddVo {
    private String targetAddress;
    /**
     * The int fields reflectorPort, ceVlan, peVlan and ifIndex read as 0 until set, and they count
     * in equals and hashCode.
     */
    private int reflectorPort;
    private String targetDeviceId;
    private String targetName;
    private String targetDeviceIfName;
    private String targetVpn;
    private String pwe3ServiceName;
    /**
     * The booleans negotiate and loopCheck default to false.
     */
    private boolean negotiate;
    private boolean loopCheck;
    private EnumTargetDeviceType targetDeviceType;
    private int ceVlan;
    private int peVlan;

    private String l3VpnServiceName;

    private int ifIndex;
    private String nickName;
    private String linkServiceID;
    private String l3LinkId;
    private String targetDeviceIfId;
}
