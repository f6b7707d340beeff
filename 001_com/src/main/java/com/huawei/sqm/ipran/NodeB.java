/*
 * Extends Device with a NodeB's id, site ID and addresses, the csg, rsg1 and rsg2 IP and
 * interface-name pairs, the TWAMP server port and its flags. Equality also compares the Device
 * fields.
 */
package com.huawei.sqm.ipran;

import com.huawei.sqm.common.Device;
import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A NodeB (base station) and the transport devices and ports it hangs off.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class NodeB extends Device {
    private long id;

    private String siteID;

    private String ipAddr;

    private String controIpAddr;

    private String manageIpAddr;

    private String csgIp;

    private String csgIfName;

    private String rsg1Ip;

    private String rsg1IfName;

    private String rsg2Ip;

    private String rsg2IfName;

    private int twampServerPort;

    private boolean negotiate;

    private Integer selfLearnFlag;

    private String monitorStatus;
}
