/*
 * Interface record with Lombok getters and setters. Annotated fields read snake-case or
 * mobilecarrier_-prefixed JSON keys such as res_ins_id and ipaddress, and the rest bind by their
 * own names. Flags such as subLtp are kept as strings, and bandwidth is a primitive long that
 * stays 0 when absent.
 */
package com.syberel.sqmipranservice.impl.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * 接口信息
 */
@Getter
@Setter
public class Interface {
    /* ID */
    @JsonProperty("res_ins_id")
    private String id;

    /* 节点ID */
    private String nodeId;

    /* 接口子类型 */
    private String ifcSubTypeName;

    /* IP地址 */
    @JsonProperty("ipaddress")
    private String ipv4Address;

    /* 节点资源ID */
    @JsonProperty("mobilecarrier_noderesid")
    private String nodeResId;

    private String regionId;

    private String vpnName;

    /* 是否子链路 */
    @JsonProperty("isSubLtp")
    private String subLtp;

    /* 接口类型名 */
    private String ifcTypeName;

    /* 父链路原生ID */
    @JsonProperty("mobilecarrier_refparentltpnativeid")
    private String refParentLtpNativeId;

    /* 端口类型 */
    private String portType;

    /* 资源ID */
    @JsonProperty("mobilecarrier_resid")
    private String resId;

    /**
     * Like most prefixed fields, this reads a mobilecarrier_ key rather than its Java name.
     */
    @JsonProperty("mobilecarrier_fdnid")
    private String fdnId;

    /* 域类型 */
    @JsonProperty("mobilecarrier_domaintype")
    private String domainType;

    /* 设备名称 */
    @JsonProperty("mobilecarrier_devname")
    private String devName;

    /* 名称 */
    private String name;

    /* 父链路 */
    @JsonProperty("mobilecarrier_refparentltp")
    private String refParentLtp;

    /* 父节点ID */
    private String parentId;

    /* 接口索引 */
    private String ifIndex;

    /**
     * Also unannotated, so it binds to the key rssUuid.
     */
    private String rssUuid;

    /* 原生名字 */
    @JsonProperty("mobilecarrier_nativename")
    private String nativeName;

    /* 设备IP */
    @JsonProperty("mobilecarrier_devip")
    private String devIp;

    /* 带宽 */
    private long bandwidth;

    /* 链路类型名称 */
    @JsonProperty("mobilecarrier_ltptypename")
    private String ltpTypeName;

    /* 描述 */
    private String description;
}
