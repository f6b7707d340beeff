/*
 * Mutable value holder for a test's source-device details; Lombok generates getters, setters,
 * toString, and equals/hashCode over every field, so two instances are equal only when all fields
 * match, including srcDevice.
 */
package com.syberel.srv.network.testmgr.vo;

import com.huawei.sqm.common.Device;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Setter
@Getter
public class SrcDeviceVo {
    private String productType;

    private String probeId;
    private String srcDeviceId;
    private String srcDeviceIp;
    private String srcDeviceName;
    private String srcDeviceIFName;
    private String sourceAddress;
    private String vrfName;
    private Device srcDevice;
    private String linkServiceID;
    private String ifIndex;
    private String l3LinkId;
    private String nickName;
    private String twampName;
    private String srcDeviceIfId;
    /**
     * As a primitive long, superTestId reads as 0 until set, while the String and Device fields
     * start as null.
     */
    private long superTestId;
    private String simplestNorthTestcaseId;
}
