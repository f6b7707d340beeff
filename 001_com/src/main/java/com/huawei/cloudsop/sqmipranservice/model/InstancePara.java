/*
 * Maps one iFIT instance's parameters to the hyphenated and camel-case JSON keys named by
 * @JsonProperty, and ignores unknown keys when reading. Numeric fields are boxed, so an absent key
 * leaves null rather than zero.
 */
package com.huawei.cloudsop.sqmipranservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Parameters of one iFIT measurement instance as the NE manager takes them.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstancePara {
    @JsonProperty("direction")
    private String direction;

    @JsonProperty("dscp")
    private Integer dscp;

    @JsonProperty("ip-version")
    private String ipVersion;

    /**
     * Addresses, masks and ports are strings, so no numeric range check happens during binding.
     */
    @JsonProperty("src-ip")
    private String srcIp;

    @JsonProperty("src-mask")
    private String srcMask;

    @JsonProperty("dest-ip")
    private String destIp;

    @JsonProperty("dest-mask")
    private String destMask;

    @JsonProperty("src-port")
    private String srcPort;

    @JsonProperty("dest-port")
    private String destPort;

    @JsonProperty("protocol")
    private String protocol;

    @JsonProperty("vrf-name")
    private String vrfName;

    /**
     * Unlike the hyphenated keys above, this key and several later ones stay in camel case.
     */
    @JsonProperty("evplId")
    private Integer evplId;

    @JsonProperty("peerAddrFamily")
    private String peerAddrFamily;

    @JsonProperty("peerLocatorAddr")
    private String peerLocatorAddr;

    @JsonProperty("locatorMaskLen")
    private String locatorMaskLen;

    @JsonProperty("test-type")
    private String testType;

    @JsonProperty("interval")
    private Integer interval;

    /**
     * Starts as an empty list, so a payload without bind-interface yields an empty list rather
     * than null.
     */
    @JsonProperty("bind-interface")
    private List<String> bindInterface = new ArrayList<>();

    @JsonProperty("lost-measure")
    private String lostMeasure;

    /**
     * The wire key is delay-measuer exactly as written; renaming the field alone does not change
     * it.
     */
    @JsonProperty("delay-measuer")
    private String delayMeasuer;

    @JsonProperty("vpws-interface")
    private String vpwsInterface;

    @JsonProperty("instType")
    private Integer instType;

    @JsonProperty("delayPerPacketEnable")
    private Integer delayPerPacketEnable;

    @JsonProperty("flowid")
    private Integer flowid;

    @JsonProperty("messCheck")
    private Integer messCheck;

    @JsonProperty("vlan")
    private Integer vlan;
}
