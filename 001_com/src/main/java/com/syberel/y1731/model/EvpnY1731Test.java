/*
 * A mutable Lombok data holder for one Y.1731 test record. It pairs source-side and sink-side
 * fields (device, interface, VLAN, EVI, MEP and VC identifiers), and also holds status enums,
 * linked resource and indicator details, and owner fields.
 */
package com.syberel.y1731.model;

import com.huawei.sqm.network.y1731.ems.EthOAMModelKey;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok generates getters, setters, equals and hashCode over every field, so any added field also
 * changes equality and the printed form.
 */
@Data
@ToString
public class EvpnY1731Test {
    /**
     * Primitive fields like this one start at 0 and cannot be null, so an unset value cannot be
     * told apart from a real 0.
     */
    private long id;
    private String serviceName;
    /**
     * 租线标识
     */
    private String leasedLineAlias;
    private String ownerApp;
    private String ownerDomain;

    private String vpnName;
    private String vpnUuid;
    private String vpnType;
    private String mdName;
    private String maName;
    private EthOAMModelKey srcMaIndex;
    private EthOAMModelKey sinkMaIndex;
    private String srcDevOwnerId;
    private String sinkDevOwnerId;

    /**
     * 源侧测试编号
     */
    private String srcTestId;
    /**
     * Domain返回的源测试uuid
     */
    private String domainSrcTestUuid;
    private String srcEviName;
    private String srcDevUuid;
    private String srcDevName;
    private String srcIfUuid;
    private String srcIndis;
    private String srcDevIfName;
    private String srcVlanId;
    private String sinkDevUuid;
    private String sinkDevName;
    private String sinkIfUuid;
    private String sinkDevIfName;
    private String sinkVlanId;
    private String sinkEviName;
    private String sinkIndis;
    private long configTime;
    /**
     * Enum and String fields stay null until set.
     */
    private EnumTestStatus  testStatus;
    private EnumPerfInstanceStatus perfInstanceStatus;
    private String configDetails;

    /**
     * Lombok derives the accessors from the name as written, giving getITestId and setITestId.
     */
    private long iTestId;
    /**
     * Because this is a primitive boolean, Lombok names its getter isTestIdFile.
     */
    private boolean testIdFile;
    /**
     * 资源信息
     */
    // 链路名称
    private String resName;
    // 链路UUID，链路唯一标识
    private String resUuid;
    // 链路类型
    private EnumLjResType lJResType;
    // 告警指标
    private String resIndicators;
    // EMS资源类型
    private EnumEmsResType emsResType;
    // 性能指标
    private String emsIndicators;

    private int priority8021;
    private String errorMsg;
    private int sinkMepId;
    private int sinkRmepId;
    private int srcMepId;
    private int srcRmepId;
    private EnumSendPkgInterval sendPkgInterval;
    private int period;
    private int srcVcId;
    private int sinkVcId;
    private String businessType;
    private String ownerId;
    /**
     * 最上层网络测试唯一ID
     */
    private String simplestNorthTestcaseId;
    private String networkType;
}
