package com.huawei.cloudsop.sqmipranwebsite.model;

import lombok.Data;

/**
 * Parameters of a TWAMP test from an NE or probe; the enum names match the test-extension enum
 * names they are converted to by name.
 */
@Data
public class TwampNEParams {
    public enum SenderTypeEnum {
        CONTINUAL,
        ONDEMAND,
        THIRDPART
    }

    public enum TwampPeriodEnum {
        INTERVAL100MS,
        INTERVAL1S,
        INTERVAL30S,
        NA,
        ZERO_POINT_ONE
    }

    public enum AcquisitionTypeEnum {
        SNMP,
        TELEMETRY
    }

    public enum TelemetryAcquisitionCycleEnum {
        TELEMETRYACQUISITIONCYCLE5S,
        TELEMETRYACQUISITIONCYCLE10S,
        TELEMETRYACQUISITIONCYCLE30S
    }

    public enum NeReportDelayEnum {
        ISTRUE,
        ISFALSE
    }

    public enum TimeModeEnum {
        NTP,
        PTP
    }

    private String nickName;

    private SenderTypeEnum senderType;

    private String testFlag;

    private String thresholdTemplateId;

    private Integer srcUdpPort;

    private Integer frequency;

    private AcquisitionTypeEnum acquisitionType;

    private TelemetryAcquisitionCycleEnum telemetryAcquisitionCycle;

    private Integer timeout;

    private Integer dataSize;

    private Integer dsField;

    private TwampPeriodEnum twampPeriod;

    /**
     * Timestamp format of a probe's TWAMP packets (the probe deployment sends it).
     */
    private TimeModeEnum timeMode;

    private NeReportDelayEnum neReportDelay;

    private String l3VpnServiceID;

    private String l3VpnServiceName;

    private String vpnType;

    private String ownerApp;
}
