/*
 * Holds the advanced parameters of a TWAMP test, which TwampTest.getTestExt returns only when a
 * test's extension is of this type. GenericDao stores it as an entity of its own, and Lombok
 * supplies the accessors plus an equality that includes the TestExt fields.
 */
package com.huawei.sqm.network.test;

import com.huawei.sqm.common.TestExt;
import com.huawei.sqm.persistence.SqmEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Advanced parameters of a TWAMP test.
 */
@SqmEntity
@Data
@EqualsAndHashCode(callSuper = true)
public class TwampTestExt extends TestExt {
    private String twampName;

    private EnumTwampPeriod twampPeriod;

    private EnumTwampTimeMode timeMode;

    private int srcUdpPort;

    private int sessionId;

    private int reflectorPort;

    private int ptnReflectorId;

    private int dsField;

    private int dataSize;

    private String dataFill;

    private int timeout;

    private int packetCount;

    private int sendInterval;

    private int duration;

    /**
     * Unset flags read as false and unset numbers as 0, which are the Java defaults.
     */
    private boolean negotiate;

    private boolean continueTest;

    private boolean loopCheck;

    private boolean clientSDLFlag;

    /**
     * Enum fields such as this one stay null until they are set.
     */
    private EnumNeReportDelay neReportDelay;

    private EnumTelemetryAcquisitionCycle telemetryAcquisitionCycle;

    private String telemetryInstanceId;

    private String thresholdTemplateId;

    private String l3VpnServiceID;

    private String l3VpnServiceName;

    private String pwe3ServiceName;

    private String vpnType;

    private String targetVpn;

    private String targetDeviceIfName;

    private String srcDevIfId;

    private String srcDevIfUuid;

    private String sinkDevIfId;

    private String sinkDevIfUuid;

    private String ownerApp;

    private String ownerDomain;

    private int ceVlan;

    private int peVlan;

    private int ifIndex;
}
